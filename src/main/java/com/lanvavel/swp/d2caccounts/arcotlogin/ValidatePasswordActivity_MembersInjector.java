/*
 * Fills the injected secureCredentials field of a ValidatePasswordActivity from a Provider,
 * following Dagger's MembersInjector contract. injectMembers rejects a null activity and calls
 * get() on each use, so whether activities share one SecureCredentials depends on the provider
 * given to create.
 */
package com.lanvavel.swp.d2caccounts.arcotlogin;

import com.lanvavel.swp.d2caccounts.mfa.util.SecureCredentials;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ValidatePasswordActivity_MembersInjector implements MembersInjector<ValidatePasswordActivity> {
  private final Provider<SecureCredentials> secureCredentialsProvider;

  public ValidatePasswordActivity_MembersInjector(
      Provider<SecureCredentials> secureCredentialsProvider) {
    // This check only runs when Java assertions are enabled.
    assert secureCredentialsProvider != null;
    this.secureCredentialsProvider = secureCredentialsProvider;
  }

  public static MembersInjector<ValidatePasswordActivity> create(
      Provider<SecureCredentials> secureCredentialsProvider) {
    return new ValidatePasswordActivity_MembersInjector(secureCredentialsProvider);
  }

  @Override
  public void injectMembers(ValidatePasswordActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.secureCredentials = secureCredentialsProvider.get();
  }

  /**
   * Static form for callers that already hold a provider; unlike injectMembers it does not check
   * the instance for null first.
   */
  public static void injectSecureCredentials(
      ValidatePasswordActivity instance, Provider<SecureCredentials> secureCredentialsProvider) {
    instance.secureCredentials = secureCredentialsProvider.get();
  }
}
