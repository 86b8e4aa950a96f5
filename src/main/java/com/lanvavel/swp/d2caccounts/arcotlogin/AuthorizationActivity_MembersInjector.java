/*
 * Fills the secureCredentials field of an AuthorizationActivity from a Provider, as a Dagger
 * MembersInjector: create builds the injector, injectMembers runs it on a given instance, and the
 * static injectSecureCredentials does the same assignment with a caller-supplied provider.
 */
package com.lanvavel.swp.d2caccounts.arcotlogin;

import com.lanvavel.swp.d2caccounts.mfa.util.SecureCredentials;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AuthorizationActivity_MembersInjector implements MembersInjector<AuthorizationActivity> {
  private final Provider<SecureCredentials> secureCredentialsProvider;

  public AuthorizationActivity_MembersInjector(Provider<SecureCredentials> secureCredentialsProvider) {  
    // The assert only runs when assertions are enabled; otherwise a null provider surfaces later,
    // as a NullPointerException inside injectMembers.
    assert secureCredentialsProvider != null;
    this.secureCredentialsProvider = secureCredentialsProvider;
  }

  public static MembersInjector<AuthorizationActivity> create(Provider<SecureCredentials> secureCredentialsProvider) {  
    return new AuthorizationActivity_MembersInjector(secureCredentialsProvider);
  }

  @Override
  public void injectMembers(AuthorizationActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.secureCredentials = secureCredentialsProvider.get();
  }

  public static void injectSecureCredentials(AuthorizationActivity instance, Provider<SecureCredentials> secureCredentialsProvider) {  
    instance.secureCredentials = secureCredentialsProvider.get();
  }
}
