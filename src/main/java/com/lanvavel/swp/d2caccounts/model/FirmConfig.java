package com.lanvavel.swp.d2caccounts.model;

import android.content.Context;

import com.google.gson.Gson;
import com.lanvavel.swp.d2caccounts.utils.Utility;

public class FirmConfig extends BaseModel {

    private String version;
    private BrandingText brandingText;

    /**
     * Cached instance shared across the process. It is reloaded when the stored firm version
     * changes (another firm's client was picked, or another user logged in).
     */
    private static FirmConfig mInstance;

    /**
     * Private constructor: instances come only from the Gson parse in getInstance.
     */
    private FirmConfig() {

    }

    /**
     * Lazily parses the stored "key_firm_data" JSON. If nothing is stored or parsing fails, it
     * returns null and tries again on the next call.
     */
    public static FirmConfig getInstance(final Context context) {
        try {
            if (mInstance == null || !Utility.getSharedPrefStringData(context, "key_firm_version").equals(mInstance.getVersion())) {
                String firmData = Utility.getSharedPrefStringData(context, "key_firm_data");
                mInstance = new Gson().fromJson(firmData, FirmConfig.class);
            }
        } catch (final NullPointerException npe) {
            npe.printStackTrace();
            mInstance = null;
        } catch (final Exception e) {
            e.printStackTrace();
            mInstance = null;
        }

        return mInstance;
    }

    public String getVersion() {
        return version;
    }

    public BrandingText getBrandingText() {
        return brandingText;
    }

}
