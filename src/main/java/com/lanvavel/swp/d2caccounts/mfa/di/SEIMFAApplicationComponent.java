/*
 * Declares the singleton-scoped injection entry points backed by SEIMFAApplicationModule. Each
 * inject overload takes an object that already exists and fills its injectable members. Callers
 * must build a component and call inject before using those members.
 */
package com.lanvavel.swp.d2caccounts.mfa.di;

import com.lanvavel.swp.d2caccounts.D2CApplication;
import com.lanvavel.swp.d2caccounts.arcotlogin.ArcotLoginActivity;
import com.lanvavel.swp.d2caccounts.arcotlogin.ArcotPinSetupActivity;
import com.lanvavel.swp.d2caccounts.arcotlogin.AuthorizationActivity;
import com.lanvavel.swp.d2caccounts.arcotlogin.MFAOps;
import com.lanvavel.swp.d2caccounts.arcotlogin.PinLoginActivity;
import com.lanvavel.swp.d2caccounts.arcotlogin.ValidatePasswordActivity;
import com.lanvavel.swp.d2caccounts.arcotlogin.fp_dialog;
import com.lanvavel.swp.d2caccounts.mfa.presenter.FingerPrintAuthProvider;
import com.lanvavel.swp.d2caccounts.mfa.util.SecureCredentials;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {SEIMFAApplicationModule.class})
public interface SEIMFAApplicationComponent
{
    void inject(D2CApplication d2CApplication);

    void inject(ArcotLoginActivity arcotLogin);

    void inject(ArcotPinSetupActivity arcotPINSetup);

    void inject(AuthorizationActivity stepUpAuth);

    void inject(PinLoginActivity pinLogin);

    void inject(ValidatePasswordActivity validatePassword);

    void inject(fp_dialog fpDialog);

    void inject(FingerPrintAuthProvider fingerPrintAuthProvider);

    void inject(SecureCredentials secureCredentials);

    void inject(MFAOps mfaOps);
}
