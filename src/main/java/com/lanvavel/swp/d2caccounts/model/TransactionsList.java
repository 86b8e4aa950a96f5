/*
 * Holds a response's transaction rows; Gson fills the list from the JSON key transactionDetails.
 */
package com.lanvavel.swp.d2caccounts.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TransactionsList extends BaseModel {


    @SerializedName("transactionDetails")
	private List<TransactionModel> transactionModelList;

    public List<TransactionModel> getTransactionModelList() {
        return transactionModelList;
    }


}
