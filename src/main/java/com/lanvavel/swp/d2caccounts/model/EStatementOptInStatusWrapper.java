/*
 * Top layer of the opt-in chain: this wrapper holds the response, which holds the status data and
 * the ServiceResult.
 */
package com.lanvavel.swp.d2caccounts.model;

public class EStatementOptInStatusWrapper extends BaseModel {
    private EStatementOptInStatusResponse eStatementOptInStatus;

    public EStatementOptInStatusResponse geteStatementOptInStatus() {
        return eStatementOptInStatus;
    }
}
