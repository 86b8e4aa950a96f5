/*
 * Pairs a goal's BigDecimal id with its name string; both are null until set.
 */
package com.lanvavel.swp.d2caccounts.model;

import java.math.BigDecimal;

public class GoalNameModel {

    private BigDecimal goalId;
    private String goalName;

    public BigDecimal getGoalId() {
        return goalId;
    }

    public String getGoalName() {
        return goalName;
    }
}
