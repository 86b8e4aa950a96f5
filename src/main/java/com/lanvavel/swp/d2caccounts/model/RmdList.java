/*
 * Holds the list of RmdIraModel entries from a BaseModel response; the list is null until set.
 */
package com.lanvavel.swp.d2caccounts.model;

import java.util.List;

public class RmdList extends BaseModel {
    private List<RmdIraModel> rmdDetailList;

    public List<RmdIraModel> getRmdDetailList() {
        return rmdDetailList;
    }

    public void setRmdDetailList( List<RmdIraModel> rmdDetailList ) {
        this.rmdDetailList = rmdDetailList;
    }
}
