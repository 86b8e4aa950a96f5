/*
 * Holds the StatementDetailsEventData entries of one response; the list is null until filled.
 */
package com.lanvavel.swp.d2caccounts.model;

import java.util.List;

public class StatementDetailsEventDataList {

    private List<StatementDetailsEventData> statementDetailEventDataList;

    public List<StatementDetailsEventData> getStatementDetailEventDataList() {
        return statementDetailEventDataList;
    }

}
