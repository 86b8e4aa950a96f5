/*
 * Holds summary figures for one goal, all as BigDecimal: its current value, year-to-date net
 * change, unrealized gain or loss as an amount and a percent, and target value.
 */
package com.lanvavel.swp.d2caccounts.model;

import java.math.BigDecimal;

/**
 * Goal Header Summary.
 */

public class GoalHeaderSummaryModel extends BaseModel {

    /**
     * Each field stays null until it is set; no getter substitutes zero.
     */
    private BigDecimal currentGoalValue;
    private BigDecimal netChangeYtd;
    private BigDecimal unrealizedGainLoss;
    private BigDecimal unrealizedGainLossPercent;
    private BigDecimal goalTargetValue;

    public BigDecimal getCurrentGoalValue() {
        return currentGoalValue;
    }

    public BigDecimal getNetChangeYtd() {
        return netChangeYtd;
    }

    public BigDecimal getUnrealizedGainLoss() {
        return unrealizedGainLoss;
    }

    public BigDecimal getUnrealizedGainLossPercent() {
        return unrealizedGainLossPercent;
    }

    public BigDecimal getGoalTargetValue() {
        return goalTargetValue;
    }

}
