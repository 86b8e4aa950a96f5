/*
 * Supplies four bindings, each built from the one D2CApplication passed in: the application itself
 * as an @ApplicationContext Context, a SecureCredentials, a FingerPrintAuthProvider and an
 * fp_dialog.
 */
package com.lanvavel.swp.d2caccounts.mfa.di;

import android.content.Context;

import com.lanvavel.swp.d2caccounts.D2CApplication;
import com.lanvavel.swp.d2caccounts.arcotlogin.fp_dialog;
import com.lanvavel.swp.d2caccounts.mfa.presenter.FingerPrintAuthProvider;
import com.lanvavel.swp.d2caccounts.mfa.util.SecureCredentials;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class SEIMFAApplicationModule
{
    /**
     * All four bindings depend on this instance, which is fixed when the module is constructed.
     */
    private final D2CApplication mD2CApplication;

    public SEIMFAApplicationModule(D2CApplication d2CApplication)
    {
        mD2CApplication = d2CApplication;
    }

    @Provides
    @Singleton
    @ApplicationContext
    Context provideApplicationContext()
    {
        return mD2CApplication;
    }

    @Provides
    @Singleton
    SecureCredentials provideSecureCreds()
    {
        // Each call creates a new object. Only the component's @Singleton scope limits it to one.
        return new SecureCredentials(mD2CApplication);
    }

    @Provides
    @Singleton
    FingerPrintAuthProvider provideFingerPrintAuthProvider()
    {
        return new FingerPrintAuthProvider(mD2CApplication);
    }

    @Provides
    @Singleton
    fp_dialog provideFpDialog()
    {
        return new fp_dialog(mD2CApplication);
    }
}
