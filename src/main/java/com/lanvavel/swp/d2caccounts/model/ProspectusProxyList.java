/*
 * Bundles two independent lists, proxy delivery details and prospectus delivery details. Each list
 * is returned as stored, not copied.
 */
package com.lanvavel.swp.d2caccounts.model;

import java.util.List;

public class ProspectusProxyList extends BaseModel
{
    private List<ProxyDetails> proxyDetails;
    private List<ProspectusDetails> prospectusDetails;

    public List<ProspectusDetails> getProspectusDetails()
    {
        return prospectusDetails;
    }

    public List<ProxyDetails> getProxyDetails()
    {
        return proxyDetails;
    }
}
