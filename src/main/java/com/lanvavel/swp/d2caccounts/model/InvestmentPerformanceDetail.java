/*
 * Pairs two lists of InvestmentPerformanceModel rows: one for the account's own figures and one
 * for benchmark figures. Neither list has a setter.
 */
package com.lanvavel.swp.d2caccounts.model;

import java.util.List;

public class InvestmentPerformanceDetail extends BaseModel
{
    private List<InvestmentPerformanceModel> accountPerformanceDetails;

    private List<InvestmentPerformanceModel> accountBenchMarkDetails;

    public List<InvestmentPerformanceModel> getAccountPerformanceDetails()
    {
        return accountPerformanceDetails;
    }

    public List<InvestmentPerformanceModel> getAccountBenchMarkDetails()
    {
        return accountBenchMarkDetails;
    }
}
