// Stand-in for the Dynatrace agent class (outside SDK, not in the first commit): agent settings holding the app context.
package com.dynatrace.apm.uem.mobile.android;

import android.content.Context;

/**
 * Agent settings; holds the application context given to the agent at init.
 */
public final class AdkSettings {

    private static final AdkSettings INSTANCE = new AdkSettings();
    private Context mContext;

    private AdkSettings() {
    }

    public static AdkSettings getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }
}
