/*
 * Wraps a list of PerformanceCode entries. It has a getter and no setter.
 */
package com.lanvavel.swp.d2caccounts.model;

import java.util.List;

public class PerformanceCodeList extends BaseModel
{
    private List<PerformanceCode> performanceCodes;

    public List<PerformanceCode> getPerformanceCodes()
    {
        return performanceCodes;
    }

}
