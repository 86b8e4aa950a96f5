/*
 * Wraps a list of RmdIraModel entries. The getter returns the stored list itself, so changes made
 * through it alter this object.
 */
package com.lanvavel.swp.d2caccounts.model;

import java.util.List;

public class IraList extends BaseModel
{
    private List<RmdIraModel> iraDetailsList;

    public List<RmdIraModel> getIraDetailsList()
    {
        return iraDetailsList;
    }

    public void setIraDetailsList(List<RmdIraModel> iraDetailsList)
    {
        this.iraDetailsList = iraDetailsList;
    }

}
