/*
 * Wraps a list of DsrModel entries together with the members inherited from BaseModel; the list is
 * null until assigned.
 */
package com.lanvavel.swp.d2caccounts.model;

import java.util.List;

public class DsrList extends BaseModel {

    private List<DsrModel> contacts;

    public List<DsrModel> getContacts() {
        return contacts;
    }
}
