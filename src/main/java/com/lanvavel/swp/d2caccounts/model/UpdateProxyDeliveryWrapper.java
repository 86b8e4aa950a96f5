/*
 * Wraps one UpdateProxyDelivery inside a BaseModel response, exposed through a getter only.
 */
package com.lanvavel.swp.d2caccounts.model;

public class UpdateProxyDeliveryWrapper extends BaseModel {

	private UpdateProxyDelivery updateproxydelivery;
			
	public UpdateProxyDelivery getUpdateproxydelivery() {
		return updateproxydelivery;
	}

}
