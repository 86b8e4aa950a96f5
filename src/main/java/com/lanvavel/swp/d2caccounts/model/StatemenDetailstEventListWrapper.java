/*
 * Wraps one StatementDetailsEventDataListResponse inside a BaseModel response, exposed through a
 * getter only.
 */
package com.lanvavel.swp.d2caccounts.model;

public class StatemenDetailstEventListWrapper extends BaseModel {

    private StatementDetailsEventDataListResponse statemenDetailstEventList;

    public StatementDetailsEventDataListResponse getStatemenDetailstEventList() {
        return statemenDetailstEventList;
    }
}
