/*
 * Wraps one UpdateProspectusDelivery inside a BaseModel response, exposed through a getter only.
 */
package com.lanvavel.swp.d2caccounts.model;

public class UpdateProspectusDeliveryWrapper extends BaseModel {

	private UpdateProspectusDelivery updateprospectusdelivery;

	public UpdateProspectusDelivery getUpdateprospectusdelivery() {
		return updateprospectusdelivery;
	}
}
