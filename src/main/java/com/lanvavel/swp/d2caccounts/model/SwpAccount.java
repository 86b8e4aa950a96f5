/*
 * Holds one account's name and number and moves them between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the two strings in the same order, name then
 * number. CREATOR links that constructor to the framework.
 */
package com.lanvavel.swp.d2caccounts.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SwpAccount implements Parcelable {

	private String accountName;
	private String accountNumber;


    public String getAccountName() {
        return accountName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel parcel, int flags ) {
        // The order must match the Parcel constructor; swapping these two lines would swap name
        // and number on read.
        parcel.writeString( accountName );
        parcel.writeString( accountNumber );
    }

    public SwpAccount() {
        // Required empty constructor
    }

    protected SwpAccount( Parcel in ) {
        accountName = in.readString();
        accountNumber = in.readString();
    }

    public static final Creator<SwpAccount> CREATOR = new Creator<SwpAccount>() {
        @Override
        public SwpAccount createFromParcel( Parcel in ) {
            return new SwpAccount( in );
        }

        @Override
        public SwpAccount[] newArray( int size ) {
            return new SwpAccount[size];
        }
    };
}
