/*
 * Wraps a list of GoalFundingModel entries together with the members inherited from BaseModel.
 */
package com.lanvavel.swp.d2caccounts.model;

import java.util.List;

public class GoalFundingModelList extends BaseModel {

    private List<GoalFundingModel> goalFundingAccountList;

    public List<GoalFundingModel> getGoalFundingAccountList() {
        return goalFundingAccountList;
    }

    /**
     * Stores the given reference without copying it, so later changes to that list show through
     * the getter; null is accepted.
     */
    public void setGoalFundingAccountList(List<GoalFundingModel> goalFundingAccountList) {
        this.goalFundingAccountList = goalFundingAccountList;
    }
}
