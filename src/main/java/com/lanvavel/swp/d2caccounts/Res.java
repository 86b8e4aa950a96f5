/*
 * Substitutes branding colors for six named color resources while keeping all other resource
 * lookups unchanged. The constructor copies the assets, display metrics and configuration of an
 * existing Resources, then reads the stored firm version and the FirmConfig branding colors once.
 * Both getColor overloads end in the two-argument version, which fetches the stock color through
 * getActualColor and then replaces it by entry name. Because the branding is captured at
 * construction, a later change to the stored firm version only takes effect in a new Res.
 */
package com.lanvavel.swp.d2caccounts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;

import com.lanvavel.swp.d2caccounts.model.FirmConfig;
import com.lanvavel.swp.d2caccounts.model.SkinnableColors;
import com.lanvavel.swp.d2caccounts.utils.Utility;

public class Res extends Resources {

    private Context mContext;
    private SkinnableColors skinnableColors;
    private String firmVersion;

    public Res(Resources res, Context context) {
        super(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration());
        mContext = context;
        // When no firm version is stored, or no branding text is configured, skinnableColors stays
        // null and every getColor call returns the stock color.
        this.firmVersion = Utility.getSharedPrefStringData(mContext, "key_firm_version");
        FirmConfig firmConfig = FirmConfig.getInstance(mContext);

        if ((!Utility.isValueNullOrEmpty(firmVersion)) && firmConfig != null && firmConfig.getBrandingText() != null) {
            this.skinnableColors = firmConfig.getBrandingText().getColors();
        }
    }

    @Override
    public int getColor(int id) throws NotFoundException {
        return getColor(id, null);
    }

    @Override
    public int getColor(int id, Theme theme) throws NotFoundException {
        int color;
        if ((Utility.isValueNullOrEmpty(firmVersion)) || skinnableColors == null) {
            color = getActualColor(id, theme);
        } else {
            // The stock color is fetched first, so any resource whose name is not one of the six
            // cases below keeps its normal value.
            color = getActualColor(id, theme);
            // Matching is on the bare entry name, so @color/primary yields "primary" whatever its
            // package; getResourceEntryName throws NotFoundException for an unknown id.
            String name = getResourceEntryName(id);
            switch (name) {
                case "primary":
                    // Color.parseColor takes "#RRGGBB" or "#AARRGGBB" and throws
                    // IllegalArgumentException for other strings; nothing here catches it.
                    color = Color.parseColor(skinnableColors.getPrimary());
                    break;
                case "secondary":
                    color = Color.parseColor(skinnableColors.getSecondary());
                    break;
                case "tertiary":
                    color = Color.parseColor(skinnableColors.getTertiary());
                    break;
                case "selected_tab_highlight":
                    color = Color.parseColor(skinnableColors.getSelected_tab_highlight());
                    break;
                case "my_investment_marketValue":
                    color = Color.parseColor(skinnableColors.getMy_investment_marketValue());
                    break;
                case "my_investment_cost":
                    color = Color.parseColor(skinnableColors.getMy_investment_cost());
                    break;
            }
        }

        return color;
    }

    private int getActualColor(int id, Theme theme) {
        // The theme-aware overload exists only from API 23 (M); on older devices the theme
        // argument is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return super.getColor(id, theme);
        }
        return super.getColor(id);
    }
}
