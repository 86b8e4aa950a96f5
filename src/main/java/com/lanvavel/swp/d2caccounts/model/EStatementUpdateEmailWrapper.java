/*
 * Wraps one EStatementUpdateEmailResponse together with the members inherited from BaseModel.
 */
package com.lanvavel.swp.d2caccounts.model;

public class EStatementUpdateEmailWrapper extends BaseModel {

    private EStatementUpdateEmailResponse updateEmail;

    public EStatementUpdateEmailResponse getUpdateEmail() {
        return updateEmail;
    }
}
