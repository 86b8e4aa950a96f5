/*
 * Wraps a list of CaaTransaction records together with the members it inherits from BaseModel.
 */
package com.lanvavel.swp.d2caccounts.model;

import java.util.List;

public class CaaTransactionList extends BaseModel {

    /**
     * Null until assigned; the getter returns the stored list itself.
     */
    private List<CaaTransaction> cashAccessAccountTransactions;

    public List<CaaTransaction> getCashAccessAccountTransactions() {
        return cashAccessAccountTransactions;
    }

}
