/*
 * Wraps a list of IsaModel entries. The getter returns the stored list itself rather than a copy.
 */
package com.lanvavel.swp.d2caccounts.model;

import java.util.List;

public class IsaList extends BaseModel
{
    private List<IsaModel> isaDetailList;

    public List<IsaModel> getIsaDetailList()
    {
        return isaDetailList;
    }

    public void setIsaDetailList(List<IsaModel> isaDetailList)
    {
        this.isaDetailList = isaDetailList;
    }
  
}
