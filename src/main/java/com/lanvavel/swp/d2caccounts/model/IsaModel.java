/*
 * Holds one ISA account's owner, type, link flag, tax year and five contribution amounts, and lets
 * it pass through an Android Parcel. Among the shown code, accountType and linkedFlag are touched
 * only by the parcel read and write, because they have no getters.
 */
package com.lanvavel.swp.d2caccounts.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class IsaModel implements Parcelable
{
    private String isaAccountOwnerName;
    private String accountType;
    private int linkedFlag;

    private String taxYear;
    private BigDecimal contributionLimit;
    private BigDecimal contributionYTD;
    private BigDecimal withdrawalsYTD;
    private BigDecimal remainingContribution;
    private BigDecimal contributionPercent;
    
    public String getIsaAccountOwnerName() {
		return isaAccountOwnerName;
	}

	
	public String getTaxYear() {
		return taxYear;
	}

	
	public BigDecimal getContributionLimit() {
		return contributionLimit;
	}

	
	public BigDecimal getContributionYTD() {
		return contributionYTD;
	}

	
	public BigDecimal getWithdrawalsYTD() {
		return withdrawalsYTD;
	}

	
	public BigDecimal getRemainingContribution() {
		return remainingContribution;
	}

	
	public BigDecimal getContributionPercent() {
		return contributionPercent;
	}

	/**
	 * Leaves every field at null or 0. All five BigDecimal fields must be set before writeToParcel
	 * is called.
	 */
	public IsaModel()
    {
        
    }

    /**
     * Reads in exactly the order writeToParcel writes, with the single readInt in third place.
     * Each amount is rebuilt with new BigDecimal(String), so a null string throws
     * NullPointerException and non-numeric text throws NumberFormatException; neither is caught.
     */
    public IsaModel(Parcel in)
    {
        this.isaAccountOwnerName = in.readString();
        this.accountType = in.readString();
        this.linkedFlag = in.readInt();
        
        this.taxYear = in.readString();
        this.contributionLimit = new BigDecimal(in.readString());
        this.contributionYTD = new BigDecimal(in.readString());
        this.withdrawalsYTD = new BigDecimal(in.readString());
        this.remainingContribution = new BigDecimal(in.readString());
        this.contributionPercent = new BigDecimal(in.readString());
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Each amount is written with toString and no null check, so a null amount throws
     * NullPointerException here. Unlike Holding, this class has no null-to-null string mapping.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
    	
        dest.writeString(this.isaAccountOwnerName);
        dest.writeString(this.accountType);
        dest.writeInt(this.linkedFlag);
        dest.writeString(this.taxYear);
        dest.writeString(this.contributionLimit.toString());
        dest.writeString(this.contributionYTD.toString());
        dest.writeString(this.withdrawalsYTD.toString());
        dest.writeString(this.remainingContribution.toString());
        dest.writeString(this.contributionPercent.toString());

    }

    /**
     * Android looks up this public static field by name to rebuild IsaModel instances and arrays
     * from a parcel.
     */
    public static final Creator<IsaModel> CREATOR = new Creator<IsaModel>()
    {
        @Override
        public IsaModel createFromParcel(Parcel source)
        {
            return new IsaModel(source);
        }

        @Override
        public IsaModel[] newArray(int size)
        {
            return new IsaModel[size];
        }
    };
    

   

}
