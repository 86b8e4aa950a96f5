/*
 * Lets the component obtain SecureCredentials through Dagger's Factory interface by calling
 * SEIMFAApplicationModule.provideSecureCreds on every get. It applies the null check that
 * non-@Nullable bindings require and leaves caching to the caller.
 */
package com.lanvavel.swp.d2caccounts.mfa.di;

import com.lanvavel.swp.d2caccounts.mfa.util.SecureCredentials;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SEIMFAApplicationModule_ProvideSecureCredsFactory implements Factory<SecureCredentials> {
  private final SEIMFAApplicationModule module;

  public SEIMFAApplicationModule_ProvideSecureCredsFactory(SEIMFAApplicationModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public SecureCredentials get() {  
    return Preconditions.checkNotNull(
        module.provideSecureCreds(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The component's initialize uses this method, which returns a factory bound to the given
   * module.
   */
  public static Factory<SecureCredentials> create(SEIMFAApplicationModule module) {  
    return new SEIMFAApplicationModule_ProvideSecureCredsFactory(module);
  }

  /** Proxies {@link SEIMFAApplicationModule#provideSecureCreds()}. */
  public static SecureCredentials proxyProvideSecureCreds(SEIMFAApplicationModule instance) {  
    return instance.provideSecureCreds();
  }
}
