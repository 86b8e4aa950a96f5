package com.lanvavel.swp.d2caccounts.model;

import java.math.BigDecimal;

/**
 * Holds one account's proxy delivery settings: a BigDecimal account id, the account number as a
 * String, and the delivery method with its value. All four are read-only through getters.
 */
public class ProxyDetails
{
    private BigDecimal accountId;
    private String accountNumber;
    private String proxyDeliveryMethod;
    private String proxyDeliveryMethodValue;

    public BigDecimal getAccountId() {
        return accountId;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getProxyDeliveryMethod() {
        return proxyDeliveryMethod;
    }

    public String getProxyDeliveryMethodValue() {
        return proxyDeliveryMethodValue;
    }

  
}
