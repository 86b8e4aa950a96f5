package com.lanvavel.swp.d2caccounts.model;

/**
 * Envelope fields shared by every server response: status ("Success"/"Failure"), error code and
 * error text.
 */
public class BaseModel {

    private String status;
    private String errorCode;
    private String errorText;

    public String getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorText() {
        return errorText;
    }
}
