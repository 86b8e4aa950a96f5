/*
 * Holds the CaaSblocModel entries of a BaseModel response, replaceable through the setter and null
 * until set.
 */
package com.lanvavel.swp.d2caccounts.model;

import java.util.List;

public class SblocList extends BaseModel {
    private List<CaaSblocModel> sblocDetails;

    public List<CaaSblocModel> getSblocDetails() {
        return sblocDetails;
    }

    public void setSblocDetails( List<CaaSblocModel> sblocDetails ) {
        this.sblocDetails = sblocDetails;
    }
}
