/*
 * Holds one cash access account transaction: its type code and description, the account
 * identifiers and name, and the posting date, short and long descriptions and amount. Only getters
 * exist, so every value is set from outside these methods.
 */
package com.lanvavel.swp.d2caccounts.model;

import java.math.BigDecimal;

public class CaaTransaction {

    // TransactionType
    private String transactiontypeCode;
    private String transactiontypeDesc;

    // CAA Account Details
    private String cAAccountNumber;
    private String accountNumber;
    private String accountName;

    // Transaction Info
    private String transactionPostingDate;
    private String transactionShortDesc;
    private String transactionLongDesc;
    /**
     * BigDecimal keeps the exact decimal digits of the amount; for example, 12.50 keeps a scale of
     * 2 instead of becoming a binary double.
     */
    private BigDecimal transactionAmount;

    public String getAccountName() {
        return accountName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getcAAccountNumber() {
        return cAAccountNumber;
    }

    public String getTransactionPostingDate() {
        return transactionPostingDate;
    }

    public String getTransactiontypeCode() {
        return transactiontypeCode;
    }

    public String getTransactiontypeDesc() {
        return transactiontypeDesc;
    }

    public String getTransactionLongDesc() {
        return transactionLongDesc;
    }

    public String getTransactionShortDesc() {
        return transactionShortDesc;
    }

    public BigDecimal getTransactionAmount() {
        return transactionAmount;
    }
}
