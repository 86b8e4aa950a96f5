/*
 * Adapts SEIMFAApplicationModule.provideFingerPrintAuthProvider to Dagger's Factory interface and
 * forwards each get to the module without caching. A fresh object is therefore built on every
 * call, unless the caller wraps the factory as the component does with DoubleCheck.
 */
package com.lanvavel.swp.d2caccounts.mfa.di;

import com.lanvavel.swp.d2caccounts.mfa.presenter.FingerPrintAuthProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SEIMFAApplicationModule_ProvideFingerPrintAuthProviderFactory implements Factory<FingerPrintAuthProvider> {
  private final SEIMFAApplicationModule module;

  public SEIMFAApplicationModule_ProvideFingerPrintAuthProviderFactory(SEIMFAApplicationModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public FingerPrintAuthProvider get() {  
    // Because the binding is not marked @Nullable, a null from the module is turned into a
    // NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideFingerPrintAuthProvider(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FingerPrintAuthProvider> create(SEIMFAApplicationModule module) {  
    return new SEIMFAApplicationModule_ProvideFingerPrintAuthProviderFactory(module);
  }

  /** Proxies {@link SEIMFAApplicationModule#provideFingerPrintAuthProvider()}. */
  public static FingerPrintAuthProvider proxyProvideFingerPrintAuthProvider(SEIMFAApplicationModule instance) {  
    // Unlike get, this path calls the module directly, without the null check.
    return instance.provideFingerPrintAuthProvider();
  }
}
