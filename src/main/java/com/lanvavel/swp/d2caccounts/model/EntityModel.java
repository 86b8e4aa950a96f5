/*
 * Holds the user's entity id as a BigDecimal and a user type string, in addition to the members
 * inherited from BaseModel; both are null until set.
 */
package com.lanvavel.swp.d2caccounts.model;

import java.math.BigDecimal;

public class EntityModel extends BaseModel{

    private BigDecimal userEntityId;
    private String userType;

    public BigDecimal getUserEntityId() {
        return userEntityId;
    }

    public String getUserType() {
        return userType;
    }


}
