/*
 * Dagger Factory that creates a new SecureCredentials from the provider's Context on each get().
 * There is no members-injector step; the constructor calls the component itself.
 */
package com.lanvavel.swp.d2caccounts.mfa.util;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SecureCredentials_Factory implements Factory<SecureCredentials> {
  private final Provider<Context> contextProvider;

  public SecureCredentials_Factory(Provider<Context> contextProvider) {
    // Checked only when assertions are enabled.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public SecureCredentials get() {
    return new SecureCredentials(contextProvider.get());
  }

  public static Factory<SecureCredentials> create(Provider<Context> contextProvider) {
    return new SecureCredentials_Factory(contextProvider);
  }
}
