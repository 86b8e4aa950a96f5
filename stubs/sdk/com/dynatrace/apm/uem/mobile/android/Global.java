// Stand-in for the Dynatrace agent class (outside SDK, not in the first commit): global agent switches.
package com.dynatrace.apm.uem.mobile.android;

/**
 * Global agent switches: debug logging off, log tag prefix.
 */
public final class Global {

    public static final boolean DEBUG = false;
    public static final String LOG_PREFIX = "caa-a";

    private Global() {
    }
}
