/*
 * Holds one row of performance figures for an account or a benchmark, identified by account name,
 * account number and an as-of date. Every value, including the date and each percentage, is kept
 * as an unparsed String, so callers must do any formatting or arithmetic themselves.
 */
package com.lanvavel.swp.d2caccounts.model;

public class InvestmentPerformanceModel
{
    private String accountName;

    private String accountNumber;

    private String asOfDate;

    private String benchMarkName;

    /**
     * The period fields are public, so callers can read or overwrite them directly without the
     * getters. A value written here is what the matching getter returns.
     */
    public String performance30Days;

    public String performance60Days;

    public String performance90Days;

    public String performance6Months;

    public String performance1Year;

    public String performance3Year;

    public String performance5Year;

    public String performanceYTD;

    public String performancesinceInception;

    public String getAccountName()
    {
        return accountName;
    }

    public String getAccountNumber()
    {
        return accountNumber;
    }

    public String getAsOfDate()
    {
        return asOfDate;
    }

    public String getBenchMarkName()
    {
        return benchMarkName;
    }
    /**
     * This is the only setter in the class. It lets a caller relabel a row after deserialization,
     * for example to name the benchmark a row belongs to.
     */
    public void setBenchMarkName(String benchMarkName){this.benchMarkName = benchMarkName;}



    public String getPerformance30Days()
    {
        return performance30Days;
    }



    public String getPerformance60Days()
    {
        return performance60Days;
    }



    public String getPerformance90Days()
    {
        return performance90Days;
    }



    public String getPerformance6Months()
    {
        return performance6Months;
    }



    public String getPerformance1Year()
    {
        return performance1Year;
    }



    public String getPerformance3Year()
    {
        return performance3Year;
    }



    public String getPerformance5Year()
    {
        return performance5Year;
    }

    public String getPerformanceYTD()
    {
        return performanceYTD;
    }

    public String getPerformancesinceInception()
    {
        return performancesinceInception;
    }
}
