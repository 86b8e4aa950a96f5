// Stand-in for the Dynatrace agent class (outside SDK, not in the first commit): settings of the agent's HTTP senders.
package com.dynatrace.apm.uem.mobile.android.comm;

import java.security.KeyStore;

import javax.net.ssl.KeyManager;

/**
 * Settings of the agent's HTTP senders: cookie, timeout in seconds, HTTPS and its keys.
 */
public final class HttpConstants {

    public static String CookieString;
    public static int iCommTimeout = 30;
    public static boolean bGHttps;
    public static boolean bGHttpsAnyCert;
    public static KeyManager[] keyMgrs;
    public static KeyStore keyStore;

    private HttpConstants() {
    }
}
