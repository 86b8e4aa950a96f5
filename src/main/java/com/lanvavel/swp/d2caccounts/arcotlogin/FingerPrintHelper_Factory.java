/*
 * Builds FingerPrintHelper instances for Dagger: get() takes a Context from the provider, passes
 * it to the constructor, then runs the members injector over the new object and returns it.
 */
package com.lanvavel.swp.d2caccounts.arcotlogin;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class FingerPrintHelper_Factory implements Factory<FingerPrintHelper> {
  private final MembersInjector<FingerPrintHelper> fingerPrintHelperMembersInjector;

  private final Provider<Context> contextProvider;

  public FingerPrintHelper_Factory(
      MembersInjector<FingerPrintHelper> fingerPrintHelperMembersInjector,
      Provider<Context> contextProvider) {  
    // These asserts check the constructor arguments only when assertions are enabled; otherwise a
    // null argument shows up later, when get() is called.
    assert fingerPrintHelperMembersInjector != null;
    this.fingerPrintHelperMembersInjector = fingerPrintHelperMembersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public FingerPrintHelper get() {  
    return MembersInjectors.injectMembers(
        fingerPrintHelperMembersInjector, new FingerPrintHelper(contextProvider.get()));
  }

  public static Factory<FingerPrintHelper> create(
      MembersInjector<FingerPrintHelper> fingerPrintHelperMembersInjector,
      Provider<Context> contextProvider) {  
    return new FingerPrintHelper_Factory(fingerPrintHelperMembersInjector, contextProvider);
  }
}
