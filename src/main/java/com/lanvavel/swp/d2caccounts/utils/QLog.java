/*
 * Each method maps to the Log call of the same level, all under the tag D2CAccounts. The
 * two-argument e also logs the throwable's stack trace. The private constructor stops instances.
 */
package com.lanvavel.swp.d2caccounts.utils;

import android.util.Log;

/**
 * App-wide logger: forwards every message to android.util.Log under one tag.
 */
public final class QLog {

    private static final String TAG = "D2CAccounts";

    private QLog() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void v(String message) {
        Log.v(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
