/*
 * Describes one asset class slice: a category name read from investmentCategory, a display color,
 * a market value share read from marketValuePercent, a current market value, a category id and a
 * maxLevel. It can be sorted largest value first. It can also be passed between Android components
 * as a Parcelable. The three BigDecimal fields travel through the Parcel as strings, so
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.lanvavel.swp.d2caccounts.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.math.BigDecimal;
import java.util.Comparator;

public class AssetClass implements Parcelable {
    @SerializedName("investmentCategory")
    private String name;
    private int color;
    @SerializedName("marketValuePercent")
    private BigDecimal percentageMarketValue;
    private BigDecimal currentMarketValue;
    private BigDecimal investmentCategoryId;
    private int maxLevel;

    public AssetClass() {

    }

    public AssetClass(String name) {
        this.name = name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public BigDecimal getPercentageMarketValue() {
        return percentageMarketValue;
    }

    public void setPercentageMarketValue(BigDecimal percentageMarketValue) {
        this.percentageMarketValue = percentageMarketValue;
    }

    public BigDecimal getCurrentMarketValue() {
        return currentMarketValue;
    }

    public void setCurrentMarketValue(BigDecimal currentMarketValue) {
        this.currentMarketValue = currentMarketValue;
    }

    public BigDecimal getInvestmentCategoryId() {
        return investmentCategoryId;
    }

    public void setInvestmentCategoryId(BigDecimal investmentCategoryId) {
        this.investmentCategoryId = investmentCategoryId;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    /**
     * Sorts by currentMarketValue from largest to smallest by negating compareTo: values 50 and 20
     * give 1 * -1 = -1, so 50 comes first. If either value is null, the pair compares as equal and
     * the sort decides their relative place.
     */
    public static Comparator<AssetClass> currentMarketValueDescendingComparator() {
        return new Comparator<AssetClass>() {
            @Override
            public int compare(AssetClass lhs, AssetClass rhs) {
                return (lhs.getCurrentMarketValue() != null && rhs.getCurrentMarketValue() != null) ?
                        lhs.getCurrentMarketValue().compareTo(rhs.getCurrentMarketValue()) * -1 : 0;
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order is name, color, the three decimals as strings, then maxLevel. The Parcel
     * constructor must read in exactly this order. Exceptions are printed and rethrown. A null
     * decimal is written as a null string so the field count stays the same.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeString(name);
            dest.writeInt(color);
            // Prefixing "" turns the decimal into its toString text for the Utility check.
            if (percentageMarketValue != null && !Utility.isValueNullOrEmpty("" + percentageMarketValue)) {
                dest.writeString(percentageMarketValue.toString());
            } else {
                dest.writeString(null);
            }
            if (currentMarketValue != null && !Utility.isValueNullOrEmpty("" + currentMarketValue)) {
                dest.writeString(currentMarketValue.toString());
            } else {
                dest.writeString(null);
            }
            if (investmentCategoryId != null && !Utility.isValueNullOrEmpty("" + investmentCategoryId)) {
                dest.writeString(investmentCategoryId.toString());
            } else {
                dest.writeString(null);
            }
            dest.writeInt(maxLevel);
        } catch (NullPointerException ne) {
            ne.printStackTrace();
            throw ne;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Reads the fields in the order writeToParcel writes them. Each decimal is parsed only when
     * Utility reports the string as not null or empty, so a null string written by the other side
     * leaves the field null. Any exception, such as NumberFormatException from a malformed number,
     * is printed and swallowed. The remaining fields then keep their defaults (null, or 0 for
     * ints), and the object is still returned.
     */
    public AssetClass(Parcel in) {
        try {
            name = in.readString();
            color = in.readInt();
            String tempPercentage = in.readString();
            if (!Utility.isValueNullOrEmpty(tempPercentage)) {
                percentageMarketValue = new BigDecimal(tempPercentage);
            }
            String tempMarketValue = in.readString();
            if (!Utility.isValueNullOrEmpty(tempMarketValue)) {
                currentMarketValue = new BigDecimal(tempMarketValue);
            }
            String tempCategoryId = in.readString();
            if (!Utility.isValueNullOrEmpty(tempCategoryId)) {
                investmentCategoryId = new BigDecimal(tempCategoryId);
            }
            maxLevel = in.readInt();
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by Parcel to rebuild AssetClass objects and arrays of them; newArray returns an array
     * of nulls of the given size.
     */
    public static final Creator<AssetClass> CREATOR = new Creator<AssetClass>() {
        @Override
        public AssetClass createFromParcel(Parcel source) {
            return new AssetClass(source);
        }

        @Override
        public AssetClass[] newArray(int size) {
            return new AssetClass[size];
        }
    };
}
