/*
 * Gathers shared settings for the app: preference key names, fixed timing and layout numbers, an
 * email-matching pattern, a date format, and a block of mutable static flags and ids. The final
 * members are fixed values. The non-final ones act as process-wide state that any code can read
 * and overwrite, and they start at false or 0 each time the class is loaded.
 */
package com.lanvavel.swp.d2caccounts.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class Constants {

    public static final String APP_PREF = ".app_data";
    public static final String PREF_KEY_CHARTING_HINT = "key_charting_hint";
    public static final String PREF_KEY_GOALS_HINT = "key_goals_hint";
    public static final String PREF_KEY_MY_INVESTMENTS_HINT = "key_my_investments_hint";
    public static final String PREF_KEY_INVESTMENT_PERFORMANCE_HINT = "key_investment_performance_hint";
    public static final String PREF_KEY_TRANSACTIONS_HINT = "key_transactions_hint";
    public static final int SPLASH_TIME_OUT = 2000;
    public static final String PREF_KEY_LINKED_USER_CHANGED = "key_linked_user_changed";
    public static final String PREF_KEY_SHOW_POPUP_FOR_DESKTOP_USER = "key_show_popup_for_desktop_user";
    public static final String PREF_KEY_SHOW_PROFILE = "key_show_profile";

    public static final String PREF_KEY_OBO_SELECTED_USER_NAME = "key_obo_selected_user_name";
    public static final String PREF_KEY_SKIP_UPDATE_VERSION = "key_skip_update_version";
    public static final String PREF_KEY_HELDAWAY_DIALOG = "key_heldaway_dialog";
    /**
     * Digits kept as strings, for comparing with or storing text values rather than numbers.
     */
    public static final String NUMBER_ONE = "1";
    public static final String NUMBER_ZERO = "0";

    public static final String PREF_KEY_LINKED = "key_linked";
    public static final String PREF_KEY_HELDAWAY = "key_heldaway";
    public static final String CAA = "CAA";
    public static final String SBLOC = "SBLOC";

    public static final String PREF_KEY_FIRM_DATA = "key_firm_data";
    public static final String PREF_KEY_FIRM_VERSION = "key_firm_version";
    public static final String PREF_KEY_ENTITY_ID = "key_entity_id";
    public static final String PREF_KEY_APP_OPENED_FROM_OTHERS = "key_app_opened_from_others";

    /**
     * Anchored with \A and \z, so the whole input must match, not just part of it. The character
     * classes list only lowercase letters, so uppercase text matches only if the caller compiles
     * the pattern case-insensitively or lowercases the input first.
     */
    public static final String EMAIL_FORMAT = "\\A[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)" +
            "*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\z";

    /**
     * FormatHelper reads this each time it builds a currency format without an explicit code. It
     * is not final, so reassigning it changes the currency those methods use, except in formats
     * FormatHelper has already cached.
     */
    public static String USD_BASE_CURRENCY = "USD";
    public static boolean IS_HELDAWAY = false;
    public static boolean IS_LINKED = false;
    public static boolean IS_IRA = false;
    public static boolean IS_RMD = false;
    public static boolean IS_ISA = false;
    public static boolean IS_INVESTMENT_PERFORMANCE = false;
    public static boolean IS_CAA_SBLOC = false;
    public static boolean IS_CAA_SBLOC_MASKED_ACCOUNT_NUMBER = false;
    public static boolean IS_GOALS = false;
    public static boolean IS_SHOWGAINLOSSINASSET = false;
    public static boolean IS_SHOWGAINLOSS = false;
    public static boolean IS_SHOWCOSTLINE = false;
    public static boolean IS_HMMI_DRILLDOWN = false;
    public static boolean IS_FIRM_USER_EDIT_PROFILE = false;
    public static boolean IS_PROFILE_EDIT = false;
    public static boolean IS_EMAIL_EDIT = false;
    public static boolean IS_STATEMENT_DELIVERY_EDIT = false;
    public static boolean IS_PROXY_EDIT = false;
    public static boolean IS_PROSPECTUS_EDIT = false;

    public static int FIRM_ID = 0;
    public static int PO_ID = 0;

    public static final int VIEW_TYPE_HEADING = 0;
    public static final int VIEW_TYPE_LEFT_HEADING = 1;
    public static final int VIEW_TYPE_STANDARD_CELL = 2;
    public static final int VIEW_TYPE_UNITS_PRICE_CELL = 3;
    public static final int VIEW_TYPE_GAIN_LOSS_CELL = 3;

    public static final int VIBRATION_TIME = 1000;

    public static final int MINIMUM_HOLDINGS_TO_SCROLL_WHEN_COLLAPSED = 5;

    public static final int OBO_REQUEST_CODE = 1111;

    /**
     * Formats and parses as two-digit month, two-digit day and four-digit year separated by
     * slashes, using the default locale and time zone; one instance is shared by every caller.
     */
    public static final DateFormat DATE_FORMAT_MM_DD_YYYY = new SimpleDateFormat("MM/dd/yyyy");
}
