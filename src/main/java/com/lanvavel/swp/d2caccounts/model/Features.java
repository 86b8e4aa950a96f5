/*
 * Holds a set of boolean switches, each read through its own is-getter, with no setters and no
 * logic linking them. An unset flag reads false, the Java default for a boolean field, so a switch
 * that was never filled behaves as turned off.
 */
package com.lanvavel.swp.d2caccounts.model;

public class Features {

    /**
     * These are primitive booleans, so an explicit false cannot be told apart from a value that
     * was never set.
     */
    private boolean showHeldAwayAccountsPreference;
    private boolean showLinkedAccountsPreference;
    private boolean showIRAAccounts;
    private boolean showRMDAccounts;
    private boolean showGoals;
    private boolean showWritetoUS;
    private boolean showPhoneNumber;
    private boolean showEmailUS;
    private boolean showDSRContact;
    private boolean showGainLoss;
    private boolean showCostLine;
    private boolean showGainLossInAsset;
    private boolean showISAAccounts;
    private boolean enableLinkedAccountsByDefault;
    private boolean showHMMIDrillDown;
    private boolean showCAAandSBLOCAccounts;
    private boolean showMaskedAccountNumberInCAAandSBLOC;
    private boolean showInvestmentPerformance;
    /**
     * enableFirmEmployeeEditProfile and enableEditProfile are separate fields; reading one never
     * consults the other.
     */
    private boolean enableFirmEmployeeEditProfile;
    private boolean enableEditProfile;
    private boolean showProfileEmailEdit;
    /**
     * The three delivery-method flags are also independent, so any mix of true and false can be
     * returned.
     */
    private boolean showStatementDeliveryMethod;
    private boolean showProxyDeliveryMethod;
    private boolean showProspectusDeliveryMethod;


    /**
     * Each getter name is the field name prefixed with "is", the JavaBeans convention for boolean
     * properties.
     */
    public boolean isShowHeldAwayAccountsPreference() {
        return showHeldAwayAccountsPreference;
    }

    public boolean isShowLinkedAccountsPreference() {
        return showLinkedAccountsPreference;
    }

    public boolean isShowIRAAccounts() {
        return showIRAAccounts;
    }

    public boolean isShowRMDAccounts() {
        return showRMDAccounts;
    }

    public boolean isShowGoals() {
        return showGoals;
    }

    public boolean isShowWritetoUS() {
        return showWritetoUS;
    }

    public boolean isShowPhoneNumber() {
        return showPhoneNumber;
    }

    public boolean isShowEmailUS() {
        return showEmailUS;
    }

    public boolean isShowDSRContact() {
        return showDSRContact;
    }

    public boolean isShowGainLoss() {
        return showGainLoss;
    }

    public boolean isShowCostLine() {
        return showCostLine;
    }

    public boolean isShowGainLossInAsset() {
        return showGainLossInAsset;
    }

    public boolean isShowISAAccounts() {
        return showISAAccounts;
    }

    public boolean isEnableLinkedAccountsByDefault() {
        return enableLinkedAccountsByDefault;
    }

    public boolean isShowHMMIDrillDown() {
        return showHMMIDrillDown;
    }

    public boolean isShowCAAandSBLOCAccounts() {
        return showCAAandSBLOCAccounts;
    }

    public boolean isShowMaskedAccountNumberInCAAandSBLOC() {
        return showMaskedAccountNumberInCAAandSBLOC;
    }

    public boolean isShowInvestmentPerformance() {
        return showInvestmentPerformance;
    }

    public boolean isEnableFirmEmployeeEditProfile() {
        return enableFirmEmployeeEditProfile;
    }

    public boolean isEnableEditProfile() {
        return enableEditProfile;
    }

    public boolean isShowProfileEmailEdit() {
        return showProfileEmailEdit;
    }

    public boolean isShowStatementDeliveryMethod() {
        return showStatementDeliveryMethod;
    }

    public boolean isShowProxyDeliveryMethod() {
        return showProxyDeliveryMethod;
    }

    public boolean isShowProspectusDeliveryMethod() {
        return showProspectusDeliveryMethod;
    }
}
