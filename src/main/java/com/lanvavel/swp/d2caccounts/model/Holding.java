/*
 * Holds one investment holding that Gson fills from JSON, with each @SerializedName key mapped
 * onto a differently named field, and exposes it through getters. Two static comparators sort
 * holdings by market value or by name. Parcelable support lets a holding be passed through an
 * Android Parcel: writeToParcel and the Parcel constructor handle the same fields in the same
 * fixed order. BigDecimal values travel as strings through decimalToString and stringToDecimal, so
 * a null amount survives the round trip.
 */
package com.lanvavel.swp.d2caccounts.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Comparator;

public class Holding implements Parcelable
{
    @SerializedName("assetIdentifier")
    private String marketId;
    
    @SerializedName("tradedQty")
    private BigDecimal quantityTradeDate;
    
    @SerializedName("unrealizedGainLoss")
    private BigDecimal unrealizedGainLossClientBaseTradeDate;
    
    @SerializedName("marketValue")
    private BigDecimal marketValueClientBaseTradeDate;
    
    @SerializedName("costBasis")
    private BigDecimal investmentCostClientBaseTradeDate;
    
    private int bookingBasisCd;
    
    private int seiCustodyFlag;

    @SerializedName("investmentCategory")
    private String assetClass;
    private BigDecimal estimatedAnnualIncome;
    private BigDecimal unrealizedGainLossPercent;
    private String assetName;
    private BigDecimal price;

    public BigDecimal getEstimatedAnnualIncome()
    {
        return estimatedAnnualIncome;
    }

    public BigDecimal getUnrealizedGainLossPercent()
    {
        return unrealizedGainLossPercent;
    }

    public String getAssetName()
    {
        return assetName;
    }

    public String getMarketId()
    {
        return marketId;
    }

    public String getAssetClass()
    {
        return assetClass;
    }

    public BigDecimal getPrice()
    {
        return price;
    }

    public BigDecimal getQuantityTradeDate()
    {
        return quantityTradeDate;
    }

    public BigDecimal getUnrealizedGainLossClientBaseTradeDate()
    {
        return unrealizedGainLossClientBaseTradeDate;
    }

    public BigDecimal getMarketValueClientBaseTradeDate()
    {
        return marketValueClientBaseTradeDate;
    }

    public BigDecimal getInvestmentCostClientBaseTradeDate()
    {
        return investmentCostClientBaseTradeDate;
    }

    /**
     * Sorts the largest market value first by negating the natural order. For example, with values
     * 100 and 250, 100.compareTo(250) is -1, and times -1 gives 1, so 250 sorts ahead of 100. A
     * holding with a null market value throws NullPointerException.
     */
    public static Comparator<Holding> marketValueDescendingComparator()
    {
        return new Comparator<Holding>()
        {
            @Override
            public int compare(Holding lhs, Holding rhs)
            {
                // BigDecimal.compareTo ignores scale, so 2.0 and 2.00 count as equal here and keep
                // their relative order under a stable sort.
                return lhs.getMarketValueClientBaseTradeDate().compareTo(rhs.getMarketValueClientBaseTradeDate()) * -1;
            }
        };
    }

    /**
     * Uses case-sensitive String order, so "Zeta" sorts before "alpha". A null assetName on the
     * left-hand holding throws NullPointerException.
     */
    public static Comparator<Holding> nameComparator()
    {
        return new Comparator<Holding>()
        {
            @Override
            public int compare(Holding lhs, Holding rhs)
            {
                return lhs.getAssetName().compareTo(rhs.getAssetName());
            }
        };
    }

    @Override
    public int describeContents()
    {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * The write order must match the read order in Holding(Parcel) exactly. A null BigDecimal
     * is written as a null string.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Any exception is printed and swallowed, so the parcel then holds only the entries
        // written before the failure.
        try
        {
            dest.writeString(assetName);
            dest.writeString(marketId);
            dest.writeString(assetClass);
            dest.writeString(decimalToString(price));
            dest.writeString(decimalToString(quantityTradeDate));
            dest.writeString(decimalToString(unrealizedGainLossClientBaseTradeDate));
            dest.writeString(decimalToString(marketValueClientBaseTradeDate));
            dest.writeString(decimalToString(investmentCostClientBaseTradeDate));
            // The two ints sit between string entries, so the reader must call readInt at exactly
            // these positions or every later field shifts.
            dest.writeInt(bookingBasisCd);
            dest.writeInt(seiCustodyFlag);
            dest.writeString(decimalToString(estimatedAnnualIncome));
            dest.writeString(decimalToString(unrealizedGainLossPercent));
        }
        catch(NullPointerException ne)
        {
            ne.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Android finds this static field by reflection when it unparcels a Holding, so it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<Holding> CREATOR = new Creator<Holding>()
    {
        @Override
        public Holding createFromParcel(Parcel source)
        {
            return new Holding(source);
        }

        @Override
        public Holding[] newArray(int size)
        {
            return new Holding[size];
        }
    };

    public Holding(Parcel in)
    {
        // If any read fails, the exception is printed and the object is still created; the failing
        // field and every field after it keep their defaults of null or 0.
        try
        {
            this.assetName = in.readString();
            this.marketId =  in.readString();
            this.assetClass =  in.readString();
            // A null string becomes a null amount. Text that is not a number throws
            // NumberFormatException, which is caught below.
            this.price = stringToDecimal(in.readString());
            this.quantityTradeDate = stringToDecimal(in.readString());
            this.unrealizedGainLossClientBaseTradeDate = stringToDecimal(in.readString());
            this.marketValueClientBaseTradeDate = stringToDecimal(in.readString());
            this.investmentCostClientBaseTradeDate = stringToDecimal(in.readString());
            this.bookingBasisCd = in.readInt();
            this.seiCustodyFlag = in.readInt();
            this.estimatedAnnualIncome = stringToDecimal(in.readString());
            this.unrealizedGainLossPercent = stringToDecimal(in.readString());

        }
        catch(NullPointerException ne)
        {
            ne.printStackTrace();
        }
        catch(NumberFormatException nfe)
        {
            nfe.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * toString may produce scientific notation such as "1E+3", but new BigDecimal("1E+3") reads
     * that form back with the same unscaled value and scale, so the amount round-trips exactly.
     */
    private static String decimalToString(BigDecimal value)
    {
        return value == null ? null : value.toString();
    }

    private static BigDecimal stringToDecimal(String value)
    {
        return value == null ? null : new BigDecimal(value);
    }

    public int getBookingBasisCd()
    {
        return bookingBasisCd;
    }

    public int getSeiCustodyFlag()
    {
        return seiCustodyFlag;
    }
}
