/*
 * Pairs a phone number with its type. Both are kept as plain Strings with no validation.
 */
package com.lanvavel.swp.d2caccounts.model;

public class ProfilePhoneModel
{
    private String phoneNumber;

    private String phoneNumType;

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    public String getPhoneNumType()
    {
        return phoneNumType;
    }

}
