/*
 * Pairs a performance code with its description. Both are kept as Strings and are read-only
 * through getters.
 */
package com.lanvavel.swp.d2caccounts.model;

public class PerformanceCode
{
    private String performanceCode;

    private String performanceCodeDesc;

    public String getPerformanceCode()
    {
        return performanceCode;
    }

    public String getPerformanceCodeDesc()
    {
        return performanceCodeDesc;
    }

}
