/*
 * Wraps the holdingDetails list of Holding objects on a BaseModel; it is exposed only through a
 * getter, with no setter in this class.
 */
package com.lanvavel.swp.d2caccounts.model;

import java.util.List;

public class AssetsList extends BaseModel {

    private List<Holding> holdingDetails;

    public List<Holding> getHoldingDetails() {
        return holdingDetails;
    }

}
