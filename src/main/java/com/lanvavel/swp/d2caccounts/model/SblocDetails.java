/*
 * Holds one SBLOC record's account number, commitment, used amount, interest rate and as-of date,
 * read through getters only since the class has no setters. The amounts are BigDecimal, while the
 * date stays a string.
 */
package com.lanvavel.swp.d2caccounts.model;

import java.math.BigDecimal;

public class SblocDetails{
	
	private String sblocAccountNumber;
	private BigDecimal commitementAmount;
	private BigDecimal usedAmount;
	private BigDecimal interestRate;
	private String asOfDate;


    public String getSblocAccountNumber() {
        return sblocAccountNumber;
    }

    public BigDecimal getCommitementAmount() {
        return commitementAmount;
    }

    public BigDecimal getUsedAmount() {
        return usedAmount;
    }

    public BigDecimal getInterestRate() {
        return interestRate;
    }

    public String getAsOfDate() {
        return asOfDate;
    }


}
