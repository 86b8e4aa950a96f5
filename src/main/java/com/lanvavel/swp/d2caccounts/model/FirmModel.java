/*
 * Pairs a firm's numeric id, held as a BigDecimal, with its name string.
 */
package com.lanvavel.swp.d2caccounts.model;

import java.math.BigDecimal;

public class FirmModel {

    private BigDecimal firmId;
    private String firmName;

    public BigDecimal getFirmId() {
        return firmId;
    }

    public String getFirmName() {
        return firmName;
    }
}
