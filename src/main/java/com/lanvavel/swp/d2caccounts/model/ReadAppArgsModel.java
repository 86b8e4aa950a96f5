/*
 * Carries two flags as Strings rather than booleans, so callers must interpret their text
 * themselves.
 */
package com.lanvavel.swp.d2caccounts.model;

public class ReadAppArgsModel extends BaseModel
{
    private String consentEstatement;
    private String isFirmEmployee;

    public String getConsentEstatement()
    {
        return consentEstatement;
    }

    public String getIsFirmEmployee() {
        return isFirmEmployee;
    }
}
