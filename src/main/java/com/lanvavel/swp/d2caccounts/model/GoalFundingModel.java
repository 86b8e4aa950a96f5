/*
 * Describes how one account and portfolio fund a goal. It holds the ids as BigDecimal and the
 * account number, account name and portfolio name as strings. It also holds the value allocated to
 * the goal, the year-to-date net change, the beginning balance, and the additions and withdrawals.
 */
package com.lanvavel.swp.d2caccounts.model;

import java.math.BigDecimal;

/**
 * Goal Funding Model
 */

public class GoalFundingModel {



    /**
     * Ids are BigDecimal rather than long, so their digits are kept exactly as given with no fixed
     * numeric range.
     */
    private BigDecimal accountId;
    private String accountNumber;
    private String accountName;
    private BigDecimal portfolioId;
    private String portfolioName;
    private BigDecimal valueAllocatedToGoal;
    private BigDecimal netChangeYTD;
    private BigDecimal beginningBalance;
    private BigDecimal additionsYTD;
    private BigDecimal withdrawalsYTD;

    public BigDecimal getAccountId() {
        return accountId;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getAccountName() {
        return accountName;
    }

    public BigDecimal getPortfolioId() {
        return portfolioId;
    }

    public String getPortfolioName() {
        return portfolioName;
    }

    public BigDecimal getValueAllocatedToGoal() {
        return valueAllocatedToGoal;
    }

    public BigDecimal getNetChangeYTD() {
        return netChangeYTD;
    }

    public BigDecimal getBeginningBalance() {
        return beginningBalance;
    }

    public BigDecimal getAdditionsYTD() {
        return additionsYTD;
    }

    public BigDecimal getWithdrawalsYTD() {
        return withdrawalsYTD;
    }

}
