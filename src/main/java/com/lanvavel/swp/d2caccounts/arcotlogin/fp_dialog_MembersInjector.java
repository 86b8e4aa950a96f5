/*
 * Sets the fingerPrintAuthProvider field of an fp_dialog from a held Provider, asking the provider
 * again on each injection. The factory runs injectMembers right after constructing a dialog. The
 * static injectFingerPrintAuthProvider writes the same field directly, without the null check.
 */
package com.lanvavel.swp.d2caccounts.arcotlogin;

import com.lanvavel.swp.d2caccounts.mfa.presenter.FingerPrintAuthProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class fp_dialog_MembersInjector
        implements MembersInjector<fp_dialog> {
    private final Provider<FingerPrintAuthProvider> fingerPrintAuthProvider;

    public fp_dialog_MembersInjector(Provider<FingerPrintAuthProvider> fingerPrintAuthProvider) {
        assert fingerPrintAuthProvider != null;
        this.fingerPrintAuthProvider = fingerPrintAuthProvider;
    }

    public static MembersInjector<fp_dialog> create(
            Provider<FingerPrintAuthProvider> fingerPrintAuthProvider) {
        return new fp_dialog_MembersInjector(fingerPrintAuthProvider);
    }

    @Override
    public void injectMembers(fp_dialog instance) {
        // A null instance fails here with a clear message rather than at the field write below.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.fingerPrintAuthProvider = fingerPrintAuthProvider.get();
    }

    public static void injectFingerPrintAuthProvider(
            fp_dialog instance, Provider<FingerPrintAuthProvider> fingerPrintAuthProvider) {
        instance.fingerPrintAuthProvider = fingerPrintAuthProvider.get();
    }
}
