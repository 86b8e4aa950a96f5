/*
 * Pairs one SblocDetails record with its list of SwpAccount entries in a BaseModel response, both
 * exposed through getters only.
 */
package com.lanvavel.swp.d2caccounts.model;

import java.util.List;

public class SblocSummary extends BaseModel {

	private SblocDetails sblocDetail;
	private List<SwpAccount> swpAccounts;

    public SblocDetails getSblocDetail() {
        return sblocDetail;
    }

    public List<SwpAccount> getSwpAccounts() {
        return swpAccounts;
    }
}
