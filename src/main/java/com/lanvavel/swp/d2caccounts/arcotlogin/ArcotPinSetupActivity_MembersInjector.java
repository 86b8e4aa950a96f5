/*
 * Dagger member injector that writes a SecureCredentials value from its provider into
 * ArcotPinSetupActivity's secureCredentials field. It assigns the field directly, which is why
 * that field is not private and why this class sits in the same package.
 */
package com.lanvavel.swp.d2caccounts.arcotlogin;

import com.lanvavel.swp.d2caccounts.mfa.util.SecureCredentials;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ArcotPinSetupActivity_MembersInjector implements MembersInjector<ArcotPinSetupActivity> {
  private final Provider<SecureCredentials> secureCredentialsProvider;

  public ArcotPinSetupActivity_MembersInjector(Provider<SecureCredentials> secureCredentialsProvider) {
    // This check runs only when assertions are enabled, so a null provider can otherwise get
    // through.
    assert secureCredentialsProvider != null;
    this.secureCredentialsProvider = secureCredentialsProvider;
  }

  public static MembersInjector<ArcotPinSetupActivity> create(Provider<SecureCredentials> secureCredentialsProvider) {
      return new ArcotPinSetupActivity_MembersInjector(secureCredentialsProvider);
  }

  @Override
  public void injectMembers(ArcotPinSetupActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider again, and the provider's scope decides whether the same
    // instance comes back.
    instance.secureCredentials = secureCredentialsProvider.get();
  }

  /**
   * This static variant does no null check on the instance.
   */
  public static void injectSecureCredentials(ArcotPinSetupActivity instance, Provider<SecureCredentials> secureCredentialsProvider) {
    instance.secureCredentials = secureCredentialsProvider.get();
  }
}
