/*
 * Sets the injected secureCredentials field of an MFAOps from a Provider. injectMembers rejects a
 * null instance, while the static injectSecureCredentials assigns without that check.
 */
package com.lanvavel.swp.d2caccounts.arcotlogin;

import com.lanvavel.swp.d2caccounts.mfa.util.SecureCredentials;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MFAOps_MembersInjector implements MembersInjector<MFAOps> {
  private final Provider<SecureCredentials> secureCredentialsProvider;

  public MFAOps_MembersInjector(Provider<SecureCredentials> secureCredentialsProvider) {  
    assert secureCredentialsProvider != null;
    this.secureCredentialsProvider = secureCredentialsProvider;
  }

  public static MembersInjector<MFAOps> create(Provider<SecureCredentials> secureCredentialsProvider) {  
    return new MFAOps_MembersInjector(secureCredentialsProvider);
  }

  @Override
  public void injectMembers(MFAOps instance) {  
    // The explicit check gives a clear message instead of a bare NullPointerException from the
    // field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called again on every injection.
    instance.secureCredentials = secureCredentialsProvider.get();
  }

  public static void injectSecureCredentials(MFAOps instance, Provider<SecureCredentials> secureCredentialsProvider) {  
    instance.secureCredentials = secureCredentialsProvider.get();
  }
}
