/*
 * Carries a currency code, a firmId, a poId and a set of integer flags for an account profile on
 * top of BaseModel. Only getters exist, so nothing in this class assigns the fields; unless they
 * are filled directly, currencyCode stays null and every int stays 0.
 */
package com.lanvavel.swp.d2caccounts.model;

public class AccountProfile extends BaseModel {
    private String currencyCode;
    /**
     * Each flag is stored as an int rather than a boolean, and the class puts no limit on its
     * value.
     */
    private int goalsFlag;
    private int iraOwnFlag;
    private int rmdOwnFlag;
    private int iraLinkedFlag;
    private int rmdLinkedFlag;
    private int linkedFlag;
    private int heldAwayFlag;
    private int firmId;
    private int poId;
    private int goalsOwnFlag;
    private int goalsHeldawayFlag;
    private int goalsLinkedFlag;
    private int caaOwnFlag;
    private int caaLinkedFlag;
    private int sblocOwnFlag;
    private int sblocLinkedFlag;

    public String getCurrencyCode() {
        return currencyCode;
    }

    public int getGoalsFlag() {
        return goalsFlag;
    }

    public int getIraOwnFlag() {
        return iraOwnFlag;
    }

    public int getRmdOwnFlag() {
        return rmdOwnFlag;
    }

    public int getIraLinkedFlag() {
        return iraLinkedFlag;
    }

    public int getRmdLinkedFlag() {
        return rmdLinkedFlag;
    }

    public int getLinkedFlag() {
        return linkedFlag;
    }

    public int getHeldAwayFlag() {
        return heldAwayFlag;
    }

    public int getFirmId() {
        return firmId;
    }

    public int getPoId() {
        return poId;
    }

    public int getGoalsOwnFlag() {
        return goalsOwnFlag;
    }

    public int getGoalsHeldawayFlag() {
        return goalsHeldawayFlag;
    }

    public int getGoalsLinkedFlag() {
        return goalsLinkedFlag;
    }

    public int getCaaOwnFlag() {
        return caaOwnFlag;
    }

    public int getCaaLinkedFlag() {
        return caaLinkedFlag;
    }

    public int getSblocOwnFlag() {
        return sblocOwnFlag;
    }

    public int getSblocLinkedFlag() {
        return sblocLinkedFlag;
    }
}
