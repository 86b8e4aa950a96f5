/*
 * Holds one entity's prospectus delivery settings. The entity id is a BigDecimal, and the delivery
 * method and its value are Strings, all read-only through getters.
 */
package com.lanvavel.swp.d2caccounts.model;

import java.math.BigDecimal;

public class ProspectusDetails
{
    private BigDecimal entityId;
    private String prospectusDeliveryMethod;
    private String prospectusDeliveryMethodValue;

    public BigDecimal getEntityId() {
        return entityId;
    }

    public String getProspectusDeliveryMethod() {
        return prospectusDeliveryMethod;
    }

    public String getProspectusDeliveryMethodValue() {
        return prospectusDeliveryMethodValue;
    }
}
