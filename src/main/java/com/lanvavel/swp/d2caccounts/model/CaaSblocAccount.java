/*
 * Describes one account row in the CAA/SBLOC area: name, number, type, cAASbloc name and number,
 * sortAccOrder, accountCategory, a decimal accountId and an isHeader flag. It moves between
 * Android components as a Parcelable. writeToParcel writes all nine fields in one fixed order, and
 * the Parcel constructor reads them back in that same order. The id is carried as a string and the
 * boolean as an int.
 */
package com.lanvavel.swp.d2caccounts.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.math.BigDecimal;

public class CaaSblocAccount implements Parcelable {
    private String accountName;
    private String accountNumber;
    private String accountType;
    private String cAASblocAccName;
    private String cAASblocAccNumber;
    private int sortAccOrder;
    /**
     * accountCategory and accountId have no setters; within this class, only the Parcel
     * constructor assigns them.
     */
    private String accountCategory;
    private BigDecimal accountId;
    private boolean isHeader;

    public String getAccountName() {
        return accountName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setcAASblocAccName(String cAASblocAccName) {
        this.cAASblocAccName = cAASblocAccName;
    }

    public String getcAASblocAccName() {
        return cAASblocAccName;
    }

    public String getcAASblocAccNumber() {
        return cAASblocAccNumber;
    }

    public int getSortAccOrder() {
        return sortAccOrder;
    }

    public String getAccountCategory() {
        return accountCategory;
    }

    public BigDecimal getAccountId() {
        return accountId;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public void setcAASblocAccNumber(String cAASblocAccNumber) {
        this.cAASblocAccNumber = cAASblocAccNumber;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public CaaSblocAccount() {
    }

    protected CaaSblocAccount(Parcel in) {
        accountName = in.readString();
        accountNumber = in.readString();
        accountType = in.readString();
        cAASblocAccName = in.readString();
        cAASblocAccNumber = in.readString();
        sortAccOrder = in.readInt();
        accountCategory = in.readString();
        // The id is parsed only when Utility reports the string as not null or empty; a malformed
        // number throws NumberFormatException out of the constructor, because nothing here catches
        // it.
        String tempAccountId = in.readString();
        if (!Utility.isValueNullOrEmpty(tempAccountId)) {
            accountId = new BigDecimal(tempAccountId);
        }
        // Only 1 reads as true; writeToParcel writes 1 or 0.
        isHeader = in.readInt() == 1 ? true : false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(accountName);
        parcel.writeString(accountNumber);
        parcel.writeString(accountType);
        parcel.writeString(cAASblocAccName);
        parcel.writeString(cAASblocAccNumber);
        parcel.writeInt(sortAccOrder);
        parcel.writeString(accountCategory);
        // A null id is written as a null string, so the reader always finds one string here.
        parcel.writeString(accountId != null ? accountId.toString() : null);
        parcel.writeInt(isHeader ? 1 : 0);
    }

    public static final Creator<CaaSblocAccount> CREATOR = new Creator<CaaSblocAccount>() {
        @Override
        public CaaSblocAccount createFromParcel(Parcel in) {
            return new CaaSblocAccount(in);
        }

        @Override
        public CaaSblocAccount[] newArray(int size) {
            return new CaaSblocAccount[size];
        }
    };
}
