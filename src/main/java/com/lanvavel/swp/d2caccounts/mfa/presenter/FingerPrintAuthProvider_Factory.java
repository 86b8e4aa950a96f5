/*
 * Dagger Factory for FingerPrintAuthProvider. Each get() builds a new instance from the current
 * Context supplied by the provider, then runs the members injector on it to set secureCredentials
 * and fpDialog. create is the static entry that wires the two providers together.
 */
package com.lanvavel.swp.d2caccounts.mfa.presenter;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class FingerPrintAuthProvider_Factory implements Factory<FingerPrintAuthProvider> {
  private final MembersInjector<FingerPrintAuthProvider> fingerPrintAuthProviderMembersInjector;
  private final Provider<Context> contextProvider;

  public FingerPrintAuthProvider_Factory(
      MembersInjector<FingerPrintAuthProvider> fingerPrintAuthProviderMembersInjector,
      Provider<Context> contextProvider) {
    // Java asserts run only when assertions are enabled. Otherwise a null provider is accepted
    // here and fails later in get().
    assert fingerPrintAuthProviderMembersInjector != null;
    this.fingerPrintAuthProviderMembersInjector = fingerPrintAuthProviderMembersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public FingerPrintAuthProvider get() {
    // Construction comes first, then members injection. MembersInjectors.injectMembers returns the
    // same instance it was given.
    return MembersInjectors.injectMembers(
        fingerPrintAuthProviderMembersInjector, new FingerPrintAuthProvider(contextProvider.get()));
  }

  public static Factory<FingerPrintAuthProvider> create(
      MembersInjector<FingerPrintAuthProvider> fingerPrintAuthProviderMembersInjector,
      Provider<Context> contextProvider) {
    return new FingerPrintAuthProvider_Factory(
        fingerPrintAuthProviderMembersInjector, contextProvider);
  }
}
