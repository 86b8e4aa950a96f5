/*
 * Holds the cash access account list as CaaSblocModel items on a BaseModel; the getter and setter
 * store and return the list reference unchanged, and it is null until set.
 */
package com.lanvavel.swp.d2caccounts.model;

import java.util.List;

public class CaaList extends BaseModel {

    private List<CaaSblocModel> cashAccessAccountList;

    /**
     * @return The cashAccessAccountList
     */
    public List<CaaSblocModel> getCashAccessAccountList() {
        return cashAccessAccountList;
    }

    /**
     * @param cashAccessAccountList The cashAccessAccountList
     */
    public void setCashAccessAccountList(List<CaaSblocModel> cashAccessAccountList) {
        this.cashAccessAccountList = cashAccessAccountList;
    }
}
