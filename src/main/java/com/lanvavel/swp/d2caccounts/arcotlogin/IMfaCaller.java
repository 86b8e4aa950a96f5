/*
 * Callback through which MFAOps returns a status code or credential string.
 */
package com.lanvavel.swp.d2caccounts.arcotlogin;

public interface IMfaCaller {
    public void getMfaResponse(String mfaResponse);
}
