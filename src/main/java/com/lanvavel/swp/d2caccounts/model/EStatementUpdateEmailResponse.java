/*
 * Carries the ServiceResult of an e-statement email update together with a list of warnings; the
 * list field is null unless it was assigned.
 */
package com.lanvavel.swp.d2caccounts.model;

import java.util.List;

public class EStatementUpdateEmailResponse {

    private ServiceResult serviceResult;
    private List<EStatementUpdateEmailWarning> updateEmailWarnings;

    public ServiceResult getServiceResult() {
        return serviceResult;
    }

    public List<EStatementUpdateEmailWarning> getUpdateEmailWarnings() {
        return updateEmailWarnings;
    }
}
