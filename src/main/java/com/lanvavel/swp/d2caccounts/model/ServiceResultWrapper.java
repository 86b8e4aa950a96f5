/*
 * Wraps a single ServiceResult in a BaseModel response, exposed through a getter only.
 */
package com.lanvavel.swp.d2caccounts.model;

public class ServiceResultWrapper extends BaseModel {

	private ServiceResult serviceResult;

	public ServiceResult getServiceResult() {
		return serviceResult;
	}
}
