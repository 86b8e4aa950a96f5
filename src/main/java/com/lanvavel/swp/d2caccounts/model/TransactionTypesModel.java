/*
 * Holds the list of transaction type strings from a BaseModel response.
 */
package com.lanvavel.swp.d2caccounts.model;

import java.util.List;

public class TransactionTypesModel extends BaseModel{

	private List<String> transactionTypes;

	public List<String> getTransactionTypes() {
		return transactionTypes;
	}
		
}
