// Stand-in for the Dynatrace agent class (outside SDK, not in the first commit): agent cookies in the WebView CookieManager.
package com.dynatrace.apm.uem.mobile.android;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * Writes the agent's cookies into the WebView CookieManager for each monitored domain (none configured here).
 */
public final class CookieCreator {

    public static final String[] domains = {};

    private CookieCreator() {
    }

    /** The process CookieManager, or null where WebView is unavailable. */
    public static CookieManager getCookieMgr(Context context) {
        try {
            return CookieManager.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setCookie(Context context, String cookie) {
        CookieManager cm = getCookieMgr(context);
        if (cm == null || cookie == null) {
            return;
        }
        for (String domain : domains) {
            cm.setCookie(domain, cookie);
        }
    }
}
