/*
 * Carries one int flag. It stays 0 unless deserialization or reflection sets it.
 */
package com.lanvavel.swp.d2caccounts.model;

public class PerformanceConfig extends BaseModel
{

    private int performanceserviceConfigFlag;

    public int getPerformanceserviceConfigFlag()
    {
        return performanceserviceConfigFlag;
    }

}
