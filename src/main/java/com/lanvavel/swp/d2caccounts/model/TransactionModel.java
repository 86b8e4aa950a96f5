/*
 * Holds one transaction row. Gson's SerializedName maps the JSON keys tradeDt, transactionType,
 * transactionDesc, transactionNetAmt and transactionSubType onto fields with different Java names.
 * units, price and bookingBasisCd use their own names as keys.
 */
package com.lanvavel.swp.d2caccounts.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class TransactionModel {

    /**
     * Renaming the Java fields does not affect parsing; changing these annotation strings changes
     * which JSON keys are read.
     */
    @SerializedName( "tradeDt")
    private String activityDate;

    @SerializedName("transactionType")
    private String activityType;
    @SerializedName("transactionDesc")
    private String activityDescription;
    @SerializedName("transactionNetAmt")
    private BigDecimal amount;
    private BigDecimal units;
    private BigDecimal price;
    @SerializedName("transactionSubType")
    private String activitySubType;
    /**
     * A primitive int, so it stays 0 when its key is missing.
     */
    private int bookingBasisCd;


    public String getActivityDate() {
        return activityDate;
    }

    public String getActivityType() {
        return activityType;
    }

    public String getActivityDescription() {
        return activityDescription;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public BigDecimal getUnits() {
        return units;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public String getActivitySubType() {
        return activitySubType;
    }

    public int getBookingBasisCd() {
        return bookingBasisCd;
    }
}
