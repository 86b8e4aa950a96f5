package com.lanvavel.swp.d2caccounts.model;

import java.util.List;

/**
 * Holder for the dashboard accounts list; the list stays null until it is set.
 */
public class DashboardAccountList extends BaseModel {

    private List<Account> accountDetails;

    public List<Account> getAccountDetails() {
        return accountDetails;
    }

    public void setAccountDetails(List<Account> accountDetails) {
        this.accountDetails = accountDetails;
    }
}
