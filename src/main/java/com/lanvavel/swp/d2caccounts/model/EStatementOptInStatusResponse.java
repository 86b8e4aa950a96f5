/*
 * Groups the opt-in status data with a ServiceResult, so a caller can read both the outcome and
 * the payload from one object.
 */
package com.lanvavel.swp.d2caccounts.model;

public class EStatementOptInStatusResponse {


    private EStatementOptInStatus serviceData;
    private ServiceResult serviceResult;

    public EStatementOptInStatus getServiceData() {
        return serviceData;
    }

    public ServiceResult getServiceResult() {
        return serviceResult;
    }
}
