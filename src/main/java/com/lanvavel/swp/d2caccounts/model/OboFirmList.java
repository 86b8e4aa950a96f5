/*
 * Wraps a list of FirmModel entries, readable only through its getter.
 */
package com.lanvavel.swp.d2caccounts.model;

import java.util.List;

public class OboFirmList extends BaseModel
{
    private List<FirmModel> firms;

    
    public List<FirmModel> getFirms()
    {
        return firms;
    }
}
