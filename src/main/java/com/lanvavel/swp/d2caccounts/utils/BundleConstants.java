/*
 * Holds string keys for values handed between screens. Each key's value is the same text as its
 * constant name, so a sender and a receiver agree on a key by referring to the same constant.
 */
package com.lanvavel.swp.d2caccounts.utils;

/**
 * interface for providing different keys to differentiate different info while pass info between different screen/api/activities
 * like constants used to pass to bundle through Intent
 */

public interface BundleConstants {
    public static final String ARG_ACTIVITY_NAME = "ARG_ACTIVITY_NAME";
    public static final String ARG_DELIVERY_TYPE = "ARG_DELIVERY_TYPE";
    public static final String ARG_EMAIL_ID = "ARG_EMAIL_ID";
    public static final String ARG_EMAIL_TYPE = "ARG_EMAIL_TYPE";
    /**
     * Interface fields are implicitly public, static and final, so these three entries without
     * modifiers behave exactly like the others.
     */
    String ARG_ESTATEMENT = "ARG_ESTATEMENT";
    String ARG_PROSPECTUS = "ARG_PROSPECTUS";
    String ARG_PROXY = "ARG_PROXY";
    public static final String ARG_EXTERNAL_PARTY_ID = "ARG_EXTERNAL_PARTY_ID";
    public static final String ARG_ACCOUNT = "ARG_ACCOUNT";
    public static final String ARG_RMD_IRA = "ARG_RMD_IRA";
    public static final String ARG_SHOW_DISCLAIMER = "ARG_SHOW_DISCLAIMER";
    public static final String ARG_CAA_SBLOC = "ARG_CAA_SBLOC";
    public static final String ARG_ASSET_CLASS = "ARG_ASSET_CLASS";
    public static final String ARG_ASSET_ALLOCATIONS = "ARG_ASSET_ALLOCATIONS";
    public static final String ARG_ISHELDAWAY = "ARG_ISHELDAWAY";
    public static final String ARG_SELECTED_TYPE = "ARG_SELECTED_TYPE";
    public static final String ARG_SELECTED_DATE_INDEX = "ARG_SELECTED_DATE_INDEX";
    public static final String ARG_ISLINKED = "ARG_ISLINKED";
    public static final String ARG_ISA = "ARG_ISA";
    /**
     * The EXTRA_ and ARG_ prefixes both name plain strings here; ARG_SELECTED_TYPE and
     * EXTRA_SELECTED_TYPE are distinct keys, so a value stored under one is not found under the
     * other.
     */
    public static final String EXTRA_SELECTED_TYPE = "EXTRA_SELECTED_TYPE";
    public static final String EXTRA_SELECTED_DATE = "EXTRA_SELECTED_DATE";
    public static final String ARG_DRILL_LEVEL = "ARG_DRILL_LEVEL";
    public static final String ARG_GOALID = "ARG_GOALID";
    public static final String ARG_SELECTED_GOAL = "ARG_SELECTED_GOAL";
}
