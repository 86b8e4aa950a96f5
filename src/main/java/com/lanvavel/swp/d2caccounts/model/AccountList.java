/*
 * Holds one list of Account objects on top of the BaseModel fields; the getter and setter store
 * and return the list reference as given, and it stays null until set.
 */
package com.lanvavel.swp.d2caccounts.model;

import java.util.List;

public class AccountList extends BaseModel {

    private List<Account> invAccountsList;

    /**
     * @return The invAccountsList
     */
    public List<Account> getInvAccountsList() {
        return invAccountsList;
    }

    /**
     * @param invAccountsList The invAccountsList
     */
    public void setInvAccountsList(List<Account> invAccountsList) {
        this.invAccountsList = invAccountsList;
    }
}
