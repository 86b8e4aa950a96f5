/*
 * Creates fp_dialog objects for Dagger. Each get() builds a new dialog from a Context drawn from
 * the provider, then runs the members injector on it so its injected fields are set before it is
 * returned. The static create builds the factory from the same two dependencies.
 */
package com.lanvavel.swp.d2caccounts.arcotlogin;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class fp_dialog_Factory implements Factory<fp_dialog> {
    private final MembersInjector<fp_dialog> fp_dialogMembersInjector;

    private final Provider<Context> contextProvider;

    public fp_dialog_Factory(MembersInjector<fp_dialog> fp_dialogMembersInjector, Provider<Context> contextProvider) {
        assert fp_dialogMembersInjector != null;
        this.fp_dialogMembersInjector = fp_dialogMembersInjector;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public fp_dialog get() {
        // Injection runs only after the constructor returns, so the constructor cannot rely on
        // injected fields.
        return MembersInjectors.injectMembers(fp_dialogMembersInjector, new fp_dialog(contextProvider.get()));
    }

    public static Factory<fp_dialog> create(MembersInjector<fp_dialog> fp_dialogMembersInjector,
                                            Provider<Context> contextProvider) {
        return new fp_dialog_Factory(fp_dialogMembersInjector, contextProvider);
    }
}
