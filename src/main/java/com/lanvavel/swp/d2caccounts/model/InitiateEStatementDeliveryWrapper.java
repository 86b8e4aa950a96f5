/*
 * Holds a single ServiceResult, on top of whatever BaseModel declares, behind a getter.
 */
package com.lanvavel.swp.d2caccounts.model;

public class InitiateEStatementDeliveryWrapper extends BaseModel
{
    private ServiceResult serviceResult;

    public ServiceResult getServiceResult()
    {
        return serviceResult;
    }
    
}
