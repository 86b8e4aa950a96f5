/*
 * Wraps a list of GoalNameModel id and name pairs together with the members inherited from
 * BaseModel.
 */
package com.lanvavel.swp.d2caccounts.model;

import java.util.List;

public class GoalNameList extends BaseModel {

    private List<GoalNameModel> goalsList;

    public List<GoalNameModel> getGoalsList() {
        return goalsList;
    }

    /**
     * Keeps the passed list reference itself; no copy is made and null is accepted.
     */
    public void setGoalsList(List<GoalNameModel> goalsList) {
        this.goalsList = goalsList;
    }
}
