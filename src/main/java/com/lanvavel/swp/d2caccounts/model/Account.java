/*
 * Fields have getters only, and the public no-argument constructor leaves all ten null. The parcel
 * constructor and writeToParcel walk the ten fields in one fixed order. Strings are written
 * directly. BigDecimals go through readDecimal and writeDecimal as their string form, so null and
 * exact scale both survive the trip. CREATOR is the hook the Parcelable machinery uses to rebuild
 * instances and arrays.
 */
package com.lanvavel.swp.d2caccounts.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * Investment account from the accounts lists, with its dashboard values. Parcelable so it can be
 * passed between screens.
 */
public class Account implements Parcelable {

    private BigDecimal accountId;
    private String accountNumber;
    private String accountName;
    private String accountCategory;
    private String heldAwayBank;
    private BigDecimal currentMarketValue;
    private BigDecimal unrealizedGainLoss;
    private BigDecimal unrealizedGainLossPercent;
    private String accountType;
    private BigDecimal netChangeYTD;

    public Account() {
    }

    public BigDecimal getAccountId() {
        return accountId;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountCategory() {
        return accountCategory;
    }

    public String getHeldAwayBank() {
        return heldAwayBank;
    }

    public BigDecimal getCurrentMarketValue() {
        return currentMarketValue;
    }

    public BigDecimal getUnrealizedGainLoss() {
        return unrealizedGainLoss;
    }

    public BigDecimal getUnrealizedGainLossPercent() {
        return unrealizedGainLossPercent;
    }

    public String getAccountType() {
        return accountType;
    }

    public BigDecimal getNetChangeYTD() {
        return netChangeYTD;
    }

    /**
     * Reads in the order writeToParcel writes; decimals travel as text, null as a null string.
     */
    protected Account(Parcel in) {
        accountId = readDecimal(in);
        accountNumber = in.readString();
        accountName = in.readString();
        accountCategory = in.readString();
        heldAwayBank = in.readString();
        currentMarketValue = readDecimal(in);
        unrealizedGainLoss = readDecimal(in);
        unrealizedGainLossPercent = readDecimal(in);
        accountType = in.readString();
        netChangeYTD = readDecimal(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the parcel constructor field by field; a new field has to go at the
        // same position in both, or every later value shifts into the wrong field.
        writeDecimal(dest, accountId);
        dest.writeString(accountNumber);
        dest.writeString(accountName);
        dest.writeString(accountCategory);
        dest.writeString(heldAwayBank);
        writeDecimal(dest, currentMarketValue);
        writeDecimal(dest, unrealizedGainLoss);
        writeDecimal(dest, unrealizedGainLossPercent);
        dest.writeString(accountType);
        writeDecimal(dest, netChangeYTD);
    }

    /**
     * A written "12.50" comes back as 12.50 with scale 2, not 12.5; a written null comes back as
     * null.
     */
    private static BigDecimal readDecimal(Parcel in) {
        String value = in.readString();
        return value == null ? null : new BigDecimal(value);
    }

    /**
     * BigDecimal.toString may use exponent form such as "1E+3", which new BigDecimal(String) reads
     * back to the same value and scale.
     */
    private static void writeDecimal(Parcel dest, BigDecimal value) {
        dest.writeString(value == null ? null : value.toString());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    /**
     * Rebuilds an Account from a parcel through the protected constructor, or allocates an array
     * of empty slots.
     */
    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };
}
