package com.lanvavel.swp.d2caccounts.model;

import java.util.List;

/**
 * Plain holder for CaaSblocAccount rows; the list is null until set.
 */
public class CaaSblocAccountList extends BaseModel {
    private List<CaaSblocAccount> caaSblocAccounts;

    public List<CaaSblocAccount> getCaaSblocAccounts() {
        return caaSblocAccounts;
    }

    public void setCaaSblocAccounts(List<CaaSblocAccount> caaSblocAccounts) {
        this.caaSblocAccounts = caaSblocAccounts;
    }
}
