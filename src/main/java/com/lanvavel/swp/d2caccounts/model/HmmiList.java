/*
 * Holds a list of AssetClass entries together with an integer drill level, both replaceable
 * through setters.
 */
package com.lanvavel.swp.d2caccounts.model;

import java.util.List;

public class HmmiList extends BaseModel {

    private List<AssetClass> portfolioHoldingCategoryList;
    /**
     * A primitive int, so it reads 0 until setDrillLevel is called.
     */
    private int drillLevel;

    public List<AssetClass> getPortfolioHoldingCategoryList() {
        return portfolioHoldingCategoryList;
    }

    /**
     * Stores the caller's list reference directly, so later changes to that list show through the
     * getter.
     */
    public void setPortfolioHoldingCategoryList(List<AssetClass> portfolioHoldingCategoryList) {
        this.portfolioHoldingCategoryList = portfolioHoldingCategoryList;
    }

    public int getDrillLevel() {
        return drillLevel;
    }

    public void setDrillLevel(int drillLevel) {
        this.drillLevel = drillLevel;
    }
}
