// Stand-in for the Dynatrace agent class (outside SDK, not in the first commit): logging and stream helpers.
package com.dynatrace.apm.uem.mobile.android.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Agent helpers: logs to android.util.Log and reads a whole stream.
 */
public final class Utility {

    private Utility() {
    }

    public static void zlogD(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void zlogD(String tag, String msg, Throwable t) {
        Log.d(tag, String.valueOf(msg), t);
    }

    public static void zlogI(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void zlogE(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    /** All bytes up to the end of the stream; the stream is left open. */
    public static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
