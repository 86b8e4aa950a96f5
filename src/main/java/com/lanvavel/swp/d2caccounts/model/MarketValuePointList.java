/*
 * Wraps the ordered series of MarketValuePoint entries for a market-value-over-time view. The
 * setter replaces the whole list, and the getter returns that same list object.
 */
package com.lanvavel.swp.d2caccounts.model;

import java.util.List;

public class MarketValuePointList extends BaseModel
{
    private List<MarketValuePoint> mktValueOverTimeList;

    
    
    public List<MarketValuePoint> getMktValueOverTimeList()
    {
        return mktValueOverTimeList;
    }

    public void setMktValueOverTimeList(List<MarketValuePoint> mktValueOverTimeList)
    {
        this.mktValueOverTimeList = mktValueOverTimeList;
    }
    
}
