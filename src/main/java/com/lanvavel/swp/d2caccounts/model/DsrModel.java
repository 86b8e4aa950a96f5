/*
 * Holds one contact person's name, title, phone number and email as strings, read through getters
 * only and never checked or formatted here.
 */
package com.lanvavel.swp.d2caccounts.model;

public class DsrModel {

    private String dsrName;
    private String dsrTitle;
    private String dsrPhoneNumber;
    private String dsrEmail;

    public String getDsrName() {
        return dsrName;
    }

    public String getDsrTitle() {
        return dsrTitle;
    }

    public String getDsrPhoneNumber() {
        return dsrPhoneNumber;
    }

    public String getDsrEmail() {
        return dsrEmail;
    }
}
