/*
 * Holds string and character constants plus two small enums for this package: a log prefix, a
 * class and field name, the name of a properties file and keys for it, an HTTP method name and
 * separators.
 */
package com.syletix.apm.common.android.adk;

final class CbConstants {

    static final String LOG_PREFIX = "caa-a";
    /**
     * Written as a fully qualified binary name, the form that Class.forName accepts.
     */
    static final String CLASS_ADK_CBDATA = "com.syletix.apm.common.android.adk.CallbackData";
    static final String FIELD_ADK_CBDATA_SUKSPW = "STARTUP_KEYSTORE_PW";

    static final String NA = "NA";
    /**
     * The PROP_ constants below are key strings, each beginning with DTX.
     */
    static final String PROP_RUNTIME_FNAME = "dtx-instr-runtime.properties";
    static final String PROP_INSTR_WRAP_WR_IN_ACTION = "DTXInstrumentWebRequestActionWrapping";
    static final String PROP_COOKIE_STR = "DTXMonitorCookie";
    static final String PROP_SET_COOKIES_FOR_DOMAIN = "DTXSetCookiesForDomain";
    static final String PROP_NO_BG_SEND_MODE = "DTXDisableBackgroundModeSend";
    static final String PROP_APP_TYPE = "DTXAppType";
    static final String PROP_INSTR_LC = "DTXInstrumentLifecycleMonitoring";
    static final String PROP_INSTR_WR_TAG = "DTXInstrumentWebRequestTagging";
    static final String PROP_INSTR_WR_TIME = "DTXInstrumentWebRequestTiming";
    static final String PROP_WR_SHOW_FULL_URL = "DTXShowFullWebRequestURL";
    static final String PROP_ACTION_ANNO_VALUE_OF = "DTXNameUseValueOf";

    static final String PROP_STARTUP_USE_ANY_CERT = "DTXAllowAnyCert";

    static final String PROP_LOG_LEVEL = "DTXLogLevel";

    static final String PROP_STARTUP_APP_ID = "DTXApplicationID";
    static final String PROP_STARTUP_BKS_FNAME = "DTXBKSFileName";
    static final String PROP_STARTUP_AGENT_PATH = "DTXAgentStartupPath";

    static final String PROP_CRASH_ENABLE = "DTXCrashReportingEnabled";
    static final String PROP_CRASH_SEND_DATA = "DTXSendCrashReports";

    static final String HTTP_METHOD_POST = "POST";
    /**
     * Kept as a char, not a String, unlike the neighbouring SLASH.
     */
    static final char FIELD_SEP = '&';
    static final String SLASH = "/";

    /**
     * Three states that pair one pre-execution value with success and error outcomes after
     * execution.
     */
    enum WrStates { PRE_EXEC, POST_EXEC_OK, POST_EXEC_ERR}

    /**
     * Lowercase constants, so name() returns exactly these identifiers.
     */
    enum WrMethod{ getInputStream, getOutputStream, getResponseCode, execute}
}
