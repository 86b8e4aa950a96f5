/*
 * Holds one goal's title, description, and start and end dates as strings, plus seven amounts as
 * BigDecimal, and implements Parcelable so it can pass between Android components. writeToParcel
 * emits eleven strings in field order, turning each amount into its decimal text or null. The
 * Parcel constructor reads them back in the same order and parses only non-empty text, otherwise
 * leaving the field null. Changing the order or the count in one method without the other
 * misaligns every later field.
 */
package com.lanvavel.swp.d2caccounts.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.math.BigDecimal;

public class GoalDetail implements Parcelable {
    private String goalTitle;
    private String goalDescription;
    private String goalStartDate;
    private String goalEndDate;
    private BigDecimal goalCurrentTotal;
    private BigDecimal goalValue;
    private BigDecimal goalProgressPercent;
    private BigDecimal goalStartValue;
    private BigDecimal netFlow;
    private BigDecimal additionYTD;
    private BigDecimal withdrawalYTD;

    public String getGoalTitle() {
        return goalTitle;
    }

    public String getGoalDescription() {
        return goalDescription;
    }

    public String getGoalStartDate() {
        return goalStartDate;
    }

    public String getGoalEndDate() {
        return goalEndDate;
    }


    public BigDecimal getGoalCurrentTotal() {
        return goalCurrentTotal;
    }

    public BigDecimal getGoalValue() {
        return goalValue;
    }

    public BigDecimal getGoalProgressPercent() {
        return goalProgressPercent;
    }

    public BigDecimal getGoalStartValue() {
        return goalStartValue;
    }

    public BigDecimal getNetFlow() {
        return netFlow;
    }

    public BigDecimal getAdditionYTD() {
        return additionYTD;
    }

    public BigDecimal getWithdrawalYTD() {
        return withdrawalYTD;
    }


    /**
     * Android calls CREATOR to rebuild a GoalDetail from a parcel and to allocate typed arrays.
     */
    public static final Creator<GoalDetail> CREATOR = new Creator<GoalDetail>() {
        @Override
        public GoalDetail createFromParcel(Parcel source) {
            return new GoalDetail(source);
        }


        @Override
        public GoalDetail[] newArray(int size) {
            return new GoalDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) { try {
        dest.writeString(goalTitle);
        dest.writeString(goalDescription);
        dest.writeString(goalStartDate);
        dest.writeString(goalEndDate);
        // The null check runs first, so goalCurrentTotal+"" is never evaluated on a missing value.
        // Whenever the check fails, a null string still fills the slot, which keeps the following
        // fields aligned.
        if(goalCurrentTotal != null && !Utility.isValueNullOrEmpty(goalCurrentTotal+"")){
            // Example: a value of 2500.00 is written as "2500.00" and read back with the same
            // scale of 2.
            dest.writeString(goalCurrentTotal.toString());
        } else { dest.writeString(null); }
        if(goalValue != null && !Utility.isValueNullOrEmpty(goalValue+"")){
            dest.writeString(goalValue.toString());
        } else { dest.writeString(null); }
        if(goalProgressPercent != null && !Utility.isValueNullOrEmpty(goalProgressPercent+"")){
            dest.writeString(goalProgressPercent.toString());
        } else { dest.writeString(null); }
        if(goalStartValue != null && !Utility.isValueNullOrEmpty(goalStartValue+"")){
            dest.writeString(goalStartValue.toString());
        } else { dest.writeString(null); }
        if(netFlow != null && !Utility.isValueNullOrEmpty(netFlow+"")){
            dest.writeString(netFlow.toString());
        } else { dest.writeString(null); }
        if(additionYTD != null && !Utility.isValueNullOrEmpty(additionYTD+"")){
            dest.writeString(additionYTD.toString());
        } else { dest.writeString(null); }
        if(withdrawalYTD != null && !Utility.isValueNullOrEmpty(withdrawalYTD+"")){
            dest.writeString(withdrawalYTD.toString());
        } else { dest.writeString(null); }
    } catch (final NullPointerException ne) {
        ne.printStackTrace();
    } catch (final Exception e) {
        e.printStackTrace();
    }
    }

    /**
     * The no-argument constructor leaves every field null.
     */
    public GoalDetail() {
    }

    public GoalDetail(final Parcel in) {
        try {
            goalTitle = in.readString();
            goalDescription = in.readString();
            goalStartDate = in.readString();
            goalEndDate = in.readString();
            // Each amount is first read into a temporary string, so a null or empty slot is
            // skipped and the field stays null instead of reaching the BigDecimal constructor.
            String tempGoalCurrentTotal = in.readString();
            if(!Utility.isValueNullOrEmpty(tempGoalCurrentTotal)){
                goalCurrentTotal = new BigDecimal(tempGoalCurrentTotal);
            }
            String tempGoalValue = in.readString();
            if(!Utility.isValueNullOrEmpty(tempGoalValue)){
                goalValue = new BigDecimal(tempGoalValue);
            }
            String tempGoalProgressPercent = in.readString();
            if(!Utility.isValueNullOrEmpty(tempGoalProgressPercent)){
                goalProgressPercent = new BigDecimal(tempGoalProgressPercent);
            }
            String tempGoalStartValue = in.readString();
            if(!Utility.isValueNullOrEmpty(tempGoalStartValue)){
                goalStartValue = new BigDecimal(tempGoalStartValue);
            }
            String tempNetFlow = in.readString();
            if(!Utility.isValueNullOrEmpty(tempNetFlow)){
                netFlow = new BigDecimal(tempNetFlow);
            }
            String tempAdditionYTD = in.readString();
            if(!Utility.isValueNullOrEmpty(tempAdditionYTD)){
                additionYTD = new BigDecimal(tempAdditionYTD);
            }
            String tempWithdrawalYTD = in.readString();
            if(!Utility.isValueNullOrEmpty(tempWithdrawalYTD)){
                withdrawalYTD = new BigDecimal(tempWithdrawalYTD);
            }

        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
