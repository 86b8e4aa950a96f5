/*
 * Pairs a status string with a firm-level opt-in flag; the primitive flag reads false when it was
 * never set.
 */
package com.lanvavel.swp.d2caccounts.model;

public class EStatementOptInStatus {

    private String status;
    private boolean firmOptInStatus;

    public String getStatus() {
        return status;
    }

    public boolean isFirmOptInStatus() {
        return firmOptInStatus;
    }
}
