/*
 * Callback that gets a finished request's service URL and its response.
 */
package com.lanvavel.swp.d2caccounts.arcotlogin;

public interface IAsyncCaller {
    void onComplete(String url, String mRestResponse);
}
