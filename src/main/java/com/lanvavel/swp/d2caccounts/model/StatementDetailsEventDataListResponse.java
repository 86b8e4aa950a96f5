/*
 * Pairs a ServiceResult with the StatementDetailsEventDataList it came with, both exposed through
 * getters only.
 */
package com.lanvavel.swp.d2caccounts.model;

public class StatementDetailsEventDataListResponse {

    private ServiceResult serviceResult;
    private StatementDetailsEventDataList stmtDetailsEventDataList;


    public ServiceResult getServiceResult() {
        return serviceResult;
    }

    public StatementDetailsEventDataList getStmtDetailsEventDataList() {
        return stmtDetailsEventDataList;
    }
}
