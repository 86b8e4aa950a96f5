/*
 * Wraps SEIMFAApplicationModule.provideFpDialog as a Factory. Each get builds a new fp_dialog from
 * the module, and sharing one instance relies on the DoubleCheck wrapper that the component puts
 * around it.
 */
package com.lanvavel.swp.d2caccounts.mfa.di;

import com.lanvavel.swp.d2caccounts.arcotlogin.fp_dialog;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SEIMFAApplicationModule_ProvideFpDialogFactory implements Factory<fp_dialog> {
  private final SEIMFAApplicationModule module;

  public SEIMFAApplicationModule_ProvideFpDialogFactory(SEIMFAApplicationModule module) {  
    // The module must be non-null, but the assert is checked only when assertions are enabled. The
    // create method passes its argument through unchanged.
    assert module != null;
    this.module = module;
  }

  @Override
  public fp_dialog get() {  
    return Preconditions.checkNotNull(
        module.provideFpDialog(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<fp_dialog> create(SEIMFAApplicationModule module) {  
    return new SEIMFAApplicationModule_ProvideFpDialogFactory(module);
  }

  /** Proxies {@link SEIMFAApplicationModule#provideFpDialog()}. */
  public static fp_dialog proxyProvideFpDialog(SEIMFAApplicationModule instance) {  
    return instance.provideFpDialog();
  }
}
