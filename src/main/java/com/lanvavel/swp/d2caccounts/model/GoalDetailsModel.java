/*
 * Wraps a single GoalDetail together with the members inherited from BaseModel; the getter returns
 * null until one is set.
 */
package com.lanvavel.swp.d2caccounts.model;

public class GoalDetailsModel extends BaseModel {

    private GoalDetail goalDetail;

    public GoalDetail getGoalDetail() {
        return goalDetail;
    }
}
