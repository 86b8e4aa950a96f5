/*
 * Builds the object graph for the types listed in SEIMFAApplicationComponent from one
 * SEIMFAApplicationModule. The Builder collects the module, and the constructor runs initialize
 * once. After that, each inject overload pushes dependencies into an object that already exists.
 * SecureCredentials, fp_dialog and FingerPrintAuthProvider are each wrapped in a DoubleCheck
 * provider, so every injector of this component shares one instance of each. Injectors hold
 * providers rather than values, so nothing is created until an inject call first asks for it.
 */
package com.lanvavel.swp.d2caccounts.mfa.di;

import com.lanvavel.swp.d2caccounts.D2CApplication;
import com.lanvavel.swp.d2caccounts.arcotlogin.ArcotLoginActivity;
import com.lanvavel.swp.d2caccounts.arcotlogin.ArcotPinSetupActivity;
import com.lanvavel.swp.d2caccounts.arcotlogin.ArcotPinSetupActivity_MembersInjector;
import com.lanvavel.swp.d2caccounts.arcotlogin.AuthorizationActivity;
import com.lanvavel.swp.d2caccounts.arcotlogin.AuthorizationActivity_MembersInjector;
import com.lanvavel.swp.d2caccounts.arcotlogin.MFAOps;
import com.lanvavel.swp.d2caccounts.arcotlogin.MFAOps_MembersInjector;
import com.lanvavel.swp.d2caccounts.arcotlogin.PinLoginActivity;
import com.lanvavel.swp.d2caccounts.arcotlogin.PinLoginActivity_MembersInjector;
import com.lanvavel.swp.d2caccounts.arcotlogin.ValidatePasswordActivity;
import com.lanvavel.swp.d2caccounts.arcotlogin.ValidatePasswordActivity_MembersInjector;
import com.lanvavel.swp.d2caccounts.arcotlogin.fp_dialog;
import com.lanvavel.swp.d2caccounts.arcotlogin.fp_dialog_MembersInjector;
import com.lanvavel.swp.d2caccounts.mfa.presenter.FingerPrintAuthProvider;
import com.lanvavel.swp.d2caccounts.mfa.presenter.FingerPrintAuthProvider_MembersInjector;
import com.lanvavel.swp.d2caccounts.mfa.util.SecureCredentials;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerSEIMFAApplicationComponent implements SEIMFAApplicationComponent {
  /**
   * This provider supplies the shared SecureCredentials and is handed to six injectors.
   */
  private Provider<SecureCredentials> provideSecureCredsProvider;

  private MembersInjector<ArcotPinSetupActivity> arcotPinSetupActivityMembersInjector;

  private MembersInjector<PinLoginActivity> pinLoginActivityMembersInjector;

  private Provider<fp_dialog> provideFpDialogProvider;

  private MembersInjector<FingerPrintAuthProvider> fingerPrintAuthProviderMembersInjector;

  private MembersInjector<AuthorizationActivity> authorizationActivityMembersInjector;

  private Provider<FingerPrintAuthProvider> provideFingerPrintAuthProvider;

  private MembersInjector<fp_dialog> fp_dialogMembersInjector;

  private MembersInjector<ValidatePasswordActivity> validatePasswordActivityMembersInjector;

  private MembersInjector<MFAOps> mFAOpsMembersInjector;

  /**
   * The assert runs only when Java assertions are enabled. A null builder cannot arrive here
   * anyway, because only Builder.build calls this constructor, after checking its module.
   */
  private DaggerSEIMFAApplicationComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Order matters here: each DoubleCheck provider is assigned before the injectors that capture
   * it, because an injector built from a still-null field would keep that null.
   * FingerPrintAuthProvider's injector takes the fp_dialog provider, and fp_dialog's injector
   * takes the FingerPrintAuthProvider provider. Since only providers are passed, neither object
   * has to exist yet.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {  

    // DoubleCheck calls the factory on the first get and returns that same object on later calls.
    // This gives the @Singleton scope within this component instance.
    this.provideSecureCredsProvider = DoubleCheck.provider(SEIMFAApplicationModule_ProvideSecureCredsFactory.create(builder.sEIMFAApplicationModule));
    this.arcotPinSetupActivityMembersInjector = ArcotPinSetupActivity_MembersInjector.create(provideSecureCredsProvider);
    this.pinLoginActivityMembersInjector = PinLoginActivity_MembersInjector.create(provideSecureCredsProvider);
    this.provideFpDialogProvider = DoubleCheck.provider(SEIMFAApplicationModule_ProvideFpDialogFactory.create(builder.sEIMFAApplicationModule));
    this.fingerPrintAuthProviderMembersInjector = FingerPrintAuthProvider_MembersInjector.create(provideSecureCredsProvider, provideFpDialogProvider);
    this.authorizationActivityMembersInjector = AuthorizationActivity_MembersInjector.create(provideSecureCredsProvider);
    this.provideFingerPrintAuthProvider = DoubleCheck.provider(SEIMFAApplicationModule_ProvideFingerPrintAuthProviderFactory.create(builder.sEIMFAApplicationModule));
    this.fp_dialogMembersInjector = fp_dialog_MembersInjector.create(provideFingerPrintAuthProvider);
    this.validatePasswordActivityMembersInjector = ValidatePasswordActivity_MembersInjector.create(provideSecureCredsProvider);
    this.mFAOpsMembersInjector = MFAOps_MembersInjector.create(provideSecureCredsProvider);
  }

  /**
   * D2CApplication has nothing to inject, so a no-op injector is used. ArcotLoginActivity and
   * SecureCredentials below are handled the same way.
   */
  @Override
  public void inject(D2CApplication d2CApplication) {
    MembersInjectors.<D2CApplication>noOp().injectMembers(d2CApplication);
  }

  @Override
  public void inject(ArcotLoginActivity arcotLogin) {
    MembersInjectors.<ArcotLoginActivity>noOp().injectMembers(arcotLogin);
  }

  @Override
  public void inject(ArcotPinSetupActivity arcotPINSetup) {
    arcotPinSetupActivityMembersInjector.injectMembers(arcotPINSetup);
  }

  @Override
  public void inject(PinLoginActivity pinLogin) {
    pinLoginActivityMembersInjector.injectMembers(pinLogin);
  }

  @Override
  public void inject(SecureCredentials secureCredentials) {
    MembersInjectors.<SecureCredentials>noOp().injectMembers(secureCredentials);
  }

  @Override
  public void inject(FingerPrintAuthProvider fingerPrintAuthProvider) {
    // Fills the instance's SecureCredentials and fp_dialog members. Nothing in this component
    // calls this injector on the FingerPrintAuthProvider that the module creates.
    fingerPrintAuthProviderMembersInjector.injectMembers(fingerPrintAuthProvider);
  }

  @Override
  public void inject(AuthorizationActivity stepUpAuth) {
    authorizationActivityMembersInjector.injectMembers(stepUpAuth);
  }

  @Override
  public void inject(fp_dialog fpDialog) {
    fp_dialogMembersInjector.injectMembers(fpDialog);
  }

  @Override
  public void inject(ValidatePasswordActivity validatePassword) {
    validatePasswordActivityMembersInjector.injectMembers(validatePassword);
  }

  @Override
  public void inject(MFAOps mfaOps) {
    mFAOpsMembersInjector.injectMembers(mfaOps);
  }

  /**
   * Holds the single required module. Each build call makes a new component with its own set of
   * singletons.
   */
  public static final class Builder {
    private SEIMFAApplicationModule sEIMFAApplicationModule;
  
    private Builder() {  
    }
  
    public SEIMFAApplicationComponent build() {  
      // Fails with an IllegalStateException that names the missing module class when it was never
      // set.
      if (sEIMFAApplicationModule == null) {
        throw new IllegalStateException(SEIMFAApplicationModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerSEIMFAApplicationComponent(this);
    }
  
    public Builder sEIMFAApplicationModule(SEIMFAApplicationModule sEIMFAApplicationModule) {  
      // A null module is rejected here at once with a NullPointerException, rather than later in
      // build.
      this.sEIMFAApplicationModule = Preconditions.checkNotNull(sEIMFAApplicationModule);
      return this;
    }
  }
}
