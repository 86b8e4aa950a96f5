/*
 * Holds a support contact's company name, address, postcode, website, phone number, support hours
 * and email address as plain strings, read through getters only and never validated here.
 */
package com.lanvavel.swp.d2caccounts.model;

public class Contact {

    private String companyName;
    private String address;
    private String postcode;
    private String website;
    private String phoneNumber;
    private String supportHours;
    private String emailAddress;

    public String getCompanyName() {
        return companyName;
    }

    public String getAddress() {
        return address;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getWebsite() {
        return website;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getSupportHours() {
        return supportHours;
    }

    public String getEmailAddress() {
        return emailAddress;
    }
}
