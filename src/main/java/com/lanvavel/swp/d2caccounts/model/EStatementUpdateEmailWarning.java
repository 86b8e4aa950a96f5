/*
 * Describes one warning returned by an e-statement email update: its instance, code, message and
 * details, all kept as strings with no parsing of the code.
 */
package com.lanvavel.swp.d2caccounts.model;

public class EStatementUpdateEmailWarning {

    private String warningInstance;
    private String warningCode;
    private String warningMessage;
    private String warningDetails;

    public String getWarningInstance() {
        return warningInstance;
    }

    public String getWarningCode() {
        return warningCode;
    }

    public String getWarningMessage() {
        return warningMessage;
    }

    public String getWarningDetails() {
        return warningDetails;
    }
}
