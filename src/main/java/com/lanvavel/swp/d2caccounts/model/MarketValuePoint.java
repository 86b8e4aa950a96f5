/*
 * Holds one month's market value and cost point, keyed by numeric month and year, and formats that
 * month as a short label for display.
 */
package com.lanvavel.swp.d2caccounts.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MarketValuePoint
{    
    @SerializedName("currentMarketValue")
    private BigDecimal marketValue;
    
    @SerializedName("cost")
    private BigDecimal investmentCost;
    private int month;
    private int year;

    public BigDecimal getMarketValue()
    {
        return marketValue;
    }

    public BigDecimal getInvestmentCost()
    {
        return investmentCost;
    }

    public int getMonth()
    {
        return month;
    }

    public int getYear()
    {
        return year;
    }

    /**
     * Builds "year-month-01", parses it, and reformats it as a short month name and two-digit
     * year. For example, year 2021 and month 3 give "2021-3-01" and then "Mar 21" in an English
     * locale. Parsing is lenient, so month 13 rolls into January of the next year. The method
     * returns null only if parsing fails.
     */
    public String getMonthAndYearDate()
    {
        String formatedDate = null;
        try
        {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Date aDate = df.parse(year + "-" + month + "-01");
            SimpleDateFormat df2 = new SimpleDateFormat("MMM yy");
            formatedDate = df2.format(aDate);
        }
        catch(ParseException e)
        {

        }
        return formatedDate;
    }

}
