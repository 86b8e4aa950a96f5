/*
 * Holds portfolio totals as BigDecimal values: available cash, current market value, unrealized
 * gain or loss as an amount and a percent, and year-to-date net change. A getter returns null when
 * its field was never set.
 */
package com.lanvavel.swp.d2caccounts.model;

import java.math.BigDecimal;

public class GainLossModel extends BaseModel {

    private BigDecimal totalAvlCash;
    private BigDecimal currentMarketValue;
    private BigDecimal unrealizedGainLoss;
    private BigDecimal unrealizedGainLossPercent;
    private BigDecimal netChange_YTD;

    public BigDecimal getCurrentMarketValue() {
        return currentMarketValue;
    }

    public BigDecimal getTotalAvlCash() {
        return totalAvlCash;
    }

    public BigDecimal getUnrealizedGainLoss() {
        return unrealizedGainLoss;
    }

    public BigDecimal getUnrealizedGainLossPercent() {
        return unrealizedGainLossPercent;
    }

    public BigDecimal getNetChange_YTD() {
        return netChange_YTD;
    }
}
