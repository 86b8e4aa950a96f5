/*
 * Describes one statement event for an account: the event's name, id, frequency and delivery
 * method; the account's number, name and group; and the recipient's first, middle and last names
 * with prefix and suffix. The strings are exposed through getters only. consentPending is a
 * boolean that reads false when never set.
 */
package com.lanvavel.swp.d2caccounts.model;

public class StatementDetailsEventData {
    private String eventName;
    private String eventId;
    private String frequency;
    private String deliveryMethod;
    private String accountNumber;
    private String accountName;
    private String accountGroup;
    private String recipientFirstName;
    private String recipientLastName;
    private String recipientMiddleName;
    private String prefix;
    private String suffix;
    /**
     * Primitive, so it reads false rather than null when no value is given.
     */
    private boolean consentPending;

    public String getEventName() {
        return eventName;
    }

    public String getEventId() {
        return eventId;
    }

    public String getDeliveryMethod() {
        return deliveryMethod;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getAccountGroup() {
        return accountGroup;
    }

    public String getFrequency() {
        return frequency;
    }

    public String getRecipientFirstName() {
        return recipientFirstName;
    }

    public String getRecipientLastName() {
        return recipientLastName;
    }

    public String getRecipientMiddleName() {
        return recipientMiddleName;
    }

    public boolean isConsentPending() {
        return consentPending;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    }
