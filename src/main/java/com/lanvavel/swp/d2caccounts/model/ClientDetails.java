/*
 * Carries a client's first and last name, user id, email and entity id. It can pass between
 * Android components as a Parcelable or be copied with clone. The Parcel constructor reads the
 * five values in exactly the order writeToParcel writes them, with the entity id sent as its
 * decimal text.
 */
package com.lanvavel.swp.d2caccounts.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class ClientDetails implements Parcelable, Cloneable {

    private String clientName;
    private String clientLastName;
    private String clientUserId;
    private String emailAddress;
    private BigDecimal clientEntityId;

    public String getClientName() {
        return clientName;
    }

    public String getClientLastName() {
        return clientLastName;
    }

    public String getClientUserId() {
        return clientUserId;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public BigDecimal getClientEntityId() {
        return clientEntityId;
    }

    public ClientDetails() {
    }

    /**
     * Android calls CREATOR to rebuild instances from a parcel and to allocate typed arrays of
     * them.
     */
    public static final Creator<ClientDetails> CREATOR = new Creator<ClientDetails>() {
        @Override
        public ClientDetails createFromParcel(Parcel in) {
            return new ClientDetails(in);
        }

        @Override
        public ClientDetails[] newArray(int size) {
            return new ClientDetails[size];
        }
    };

    public ClientDetails(final Parcel in) {

        try {
            clientName = in.readString();
            clientLastName = in.readString();
            clientUserId = in.readString();
            emailAddress = in.readString();
            // If the id was written as null, new BigDecimal(null) throws a NullPointerException
            // that is caught below, so the four strings already read are kept and clientEntityId
            // stays null.
            clientEntityId = new BigDecimal(in.readString());
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        try {
            dest.writeString(clientName);
            dest.writeString(clientLastName);
            dest.writeString(clientUserId);
            dest.writeString(emailAddress);
            // Null is written for a missing id so the reader still finds a fifth string in the
            // expected place.
            dest.writeString(clientEntityId == null ? null : clientEntityId.toString());

        } catch (final NullPointerException ne) {
            ne.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * super.clone copies the field references. Every field is a String or a BigDecimal, and both
     * are immutable, so the copy and the original share values without affecting each other.
     */
    @Override
    public ClientDetails clone() throws CloneNotSupportedException {
        return (ClientDetails) super.clone();
    }

}
