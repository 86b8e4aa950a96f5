package com.lanvavel.swp.d2caccounts.model;

/**
 * Result of an update call; success is code 0 with message "OK".
 */
public class ServiceResult {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
