/*
 * Tells whether the device has an active data network by asking ConnectivityManager up to three
 * times before reporting offline. A missing ACCESS_NETWORK_STATE permission is logged and reported
 * as offline.
 */
package com.ca.mobile.riskminder;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class RMUtils {

    private final static int MAX_CONNECTION_TRIES = 3;

    protected static boolean isOnline(Context mContext) {
        boolean networkState = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            int i = 0;
            // Tries run back to back with no delay, and the loop stops at the first network that
            // is connected or connecting.
            for (; i < MAX_CONNECTION_TRIES; i++) {
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                    break;
                }
            }
            // i reaches MAX_CONNECTION_TRIES only when every try failed; a hit on the second try
            // leaves i at 1 and returns true.
            networkState = !((MAX_CONNECTION_TRIES) == i);
        }catch (SecurityException se){
            RMDebugLog.d("Not able to check currently active default data network as ACCESS_NETWORK_STATE is not granted");
        }
        return networkState;
    }
}
