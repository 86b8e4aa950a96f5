package com.lanvavel.swp.d2caccounts.model;

import java.util.List;

/**
 * List of ClientDetails entries for the OBO client search. Null when the key is absent.
 */
public class ClientListModel extends BaseModel {

    private List<ClientDetails> clientDetailsList;

    public List<ClientDetails> getClientDetailsList() {
        return clientDetailsList;
    }
}
