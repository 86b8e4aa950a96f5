/*
 * Holds a client's profile: name, home address, email address, an int email type, an external
 * party id, and a list of phone entries. All values are read-only through getters, and the phone
 * list getter returns the stored list itself, so changes made through it alter this profile.
 */
package com.lanvavel.swp.d2caccounts.model;

import java.util.List;

public class ProfileModel extends BaseModel
{
    private String clientName;

    private String homeAddress;

    private String emailAddress;

    private List<ProfilePhoneModel> phoneDetails;

    /**
     * Kept as a raw int code with no mapping in this class, so callers must interpret its values.
     */
    private int emailType;
    
    private String externalPartyId;

    public String getClientName()
    {
        return clientName;
    }

    public String getHomeAddress()
    {
        return homeAddress;
    }

    
    
    public String getEmailAddress()
    {
        return emailAddress;
    }

    public List<ProfilePhoneModel> getPhoneDetails()
    {
        return phoneDetails;
    }

    public int getEmailType()
    {
        return emailType;
    }

    public String getExternalPartyId()
    {
        return externalPartyId;
    }
}
