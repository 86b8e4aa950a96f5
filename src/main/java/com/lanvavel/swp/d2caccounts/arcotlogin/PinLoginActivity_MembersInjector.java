/*
 * Dagger member injector for PinLoginActivity. injectMembers fills the package-visible
 * secureCredentials field with a get() from the provider given at construction, and throws
 * NullPointerException for a null activity. The static injectSecureCredentials makes the same
 * assignment for a given instance and provider, but without the null check.
 */
package com.lanvavel.swp.d2caccounts.arcotlogin;

import com.lanvavel.swp.d2caccounts.mfa.util.SecureCredentials;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PinLoginActivity_MembersInjector implements MembersInjector<PinLoginActivity> {
  private final Provider<SecureCredentials> secureCredentialsProvider;

  public PinLoginActivity_MembersInjector(Provider<SecureCredentials> secureCredentialsProvider) {
    assert secureCredentialsProvider != null;
    this.secureCredentialsProvider = secureCredentialsProvider;
  }

  public static MembersInjector<PinLoginActivity> create(
      Provider<SecureCredentials> secureCredentialsProvider) {
    return new PinLoginActivity_MembersInjector(secureCredentialsProvider);
  }

  @Override
  public void injectMembers(PinLoginActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.secureCredentials = secureCredentialsProvider.get();
  }

  public static void injectSecureCredentials(PinLoginActivity instance,
      Provider<SecureCredentials> secureCredentialsProvider) {
    instance.secureCredentials = secureCredentialsProvider.get();
  }
}
