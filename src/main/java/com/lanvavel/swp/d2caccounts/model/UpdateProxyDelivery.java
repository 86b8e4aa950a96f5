/*
 * Carries only the ServiceResult of a proxy delivery update.
 */
package com.lanvavel.swp.d2caccounts.model;

public class UpdateProxyDelivery {

	private ServiceResult serviceResult;


	public ServiceResult getServiceResult() {
		return serviceResult;
	}
}
