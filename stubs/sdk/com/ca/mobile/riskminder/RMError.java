// Stand-in for the RiskMinder DDNA SDK class (outside SDK, not in the first commit): its error type.
package com.ca.mobile.riskminder;

/**
 * Error raised while collecting the device DNA; the message starts with the numeric code, e.g. "1007 ...".
 */
public class RMError extends Exception {

    public RMError(Exception cause, int code, String message) {
        super(code + " " + message, cause);
    }
}
