/*
 * Sets the two @Inject fields of FingerPrintAuthProvider from Dagger providers. injectMembers sets
 * secureCredentials first and then fpDialog; the static inject methods set one field each. A
 * provider is asked for a value on every injection, so whether instances share one
 * SecureCredentials or one dialog depends on each provider's scope.
 */
package com.lanvavel.swp.d2caccounts.mfa.presenter;

import com.lanvavel.swp.d2caccounts.arcotlogin.fp_dialog;
import com.lanvavel.swp.d2caccounts.mfa.util.SecureCredentials;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FingerPrintAuthProvider_MembersInjector
    implements MembersInjector<FingerPrintAuthProvider> {
  private final Provider<SecureCredentials> secureCredentialsProvider;
  private final Provider<fp_dialog> fpDialogProvider;

  public FingerPrintAuthProvider_MembersInjector(
      Provider<SecureCredentials> secureCredentialsProvider, Provider<fp_dialog> fpDialogProvider) {
    // These asserts take effect only when assertions are enabled.
    assert secureCredentialsProvider != null;
    this.secureCredentialsProvider = secureCredentialsProvider;
    assert fpDialogProvider != null;
    this.fpDialogProvider = fpDialogProvider;
  }

  public static MembersInjector<FingerPrintAuthProvider> create(
      Provider<SecureCredentials> secureCredentialsProvider, Provider<fp_dialog> fpDialogProvider) {
    return new FingerPrintAuthProvider_MembersInjector(
        secureCredentialsProvider, fpDialogProvider);
  }

  @Override
  public void injectMembers(FingerPrintAuthProvider instance) {
    // A null target is rejected up front with a descriptive NullPointerException, before either
    // provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.secureCredentials = secureCredentialsProvider.get();
    instance.fpDialog = fpDialogProvider.get();
  }

  /**
   * Unlike injectMembers, these static helpers do not check for a null instance; the field write
   * itself throws NullPointerException.
   */
  public static void injectSecureCredentials(
      FingerPrintAuthProvider instance, Provider<SecureCredentials> secureCredentialsProvider) {
    instance.secureCredentials = secureCredentialsProvider.get();
  }

  public static void injectFpDialog(
      FingerPrintAuthProvider instance, Provider<fp_dialog> fpDialogProvider) {
    instance.fpDialog = fpDialogProvider.get();
  }
}
