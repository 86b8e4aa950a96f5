// Stand-in for the RiskMinder DDNA SDK class (outside SDK, not in the first commit): debug log to android.util.Log.
package com.ca.mobile.riskminder;

import android.util.Log;

/**
 * Debug log of the SDK; silent until {@link #setLoggable(boolean)} turns it on.
 */
public class RMDebugLog {

    private static final String TAG = "RiskMinder";
    private static boolean sLoggable = false;

    public static void setLoggable(boolean loggable) {
        sLoggable = loggable;
    }

    public static void d(String msg) {
        if (sLoggable) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void d(String msg, Throwable t) {
        if (sLoggable) {
            Log.d(TAG, String.valueOf(msg), t);
        }
    }
}
