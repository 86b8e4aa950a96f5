// Stand-in for the Arcot AID SDK class (outside SDK, not in the first commit): local provisioning, HMAC-SHA256 signing.
package com.arcot.aid.lib;

import android.content.Context;
import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * AuthID client: provisions an account locally (no network) and signs a challenge with the user's PIN.
 */
public class AID {

    public AID(Context context) {
    }

    /** Provisions the account named by the arcotId; the url is not contacted. */
    public Account provisionAccount(String arcotId, String url) throws AIDException {
        if (arcotId == null || arcotId.isEmpty()) {
            throw new AIDException("No arcotId to provision");
        }
        return new Account(arcotId);
    }

    /** Base64 (NO_WRAP) of HMAC-SHA256 over the challenge's UTF-8 bytes, keyed by the pin's UTF-8 bytes. */
    public String signWithAccount(String challenge, String accountId, String pin) throws AIDException {
        if (challenge == null || accountId == null || pin == null || pin.isEmpty()) {
            throw new AIDException("Missing challenge, account or pin");
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(pin.getBytes("UTF-8"), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(challenge.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new AIDException(e.toString());
        }
    }
}
