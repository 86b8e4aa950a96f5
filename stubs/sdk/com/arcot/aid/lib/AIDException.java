// Stand-in for the Arcot AID SDK class (outside SDK, not in the first commit): its checked error.
package com.arcot.aid.lib;

/**
 * Checked error of the AuthID client.
 */
public class AIDException extends Exception {

    public AIDException(String message) {
        super(message);
    }
}
