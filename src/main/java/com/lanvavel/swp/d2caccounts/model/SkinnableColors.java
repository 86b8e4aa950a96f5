/*
 * Holds color values as plain strings: primary, secondary and tertiary, a selected-tab highlight,
 * the two my_investment entries and a list of asset colors. All are exposed through getters only,
 * and nothing here parses or checks their format.
 */
package com.lanvavel.swp.d2caccounts.model;

import java.util.List;

public class SkinnableColors {
    private String primary;
    private String secondary;
    private String tertiary;
    private String selected_tab_highlight;
    private String my_investment_marketValue;
    private String my_investment_cost;
    /**
     * A list, so any number of asset color strings can be carried.
     */
    private List<String> assets;

    public String getPrimary() {
        return primary;
    }

    public String getSecondary() {
        return secondary;
    }

    public String getTertiary() {
        return tertiary;
    }

    public String getSelected_tab_highlight() {
        return selected_tab_highlight;
    }

    public String getMy_investment_marketValue() {
        return my_investment_marketValue;
    }

    public String getMy_investment_cost() {
        return my_investment_cost;
    }

    public List<String> getAssets() {
        return assets;
    }
}
