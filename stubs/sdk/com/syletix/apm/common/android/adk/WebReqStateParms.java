// Stand-in for the Dynatrace ADK class (outside SDK, not in the first commit): state of one web request.
package com.syletix.apm.common.android.adk;

/**
 * Outcome of one web request as the Callback hooks fill it in: reason phrase and response code.
 */
class WebReqStateParms {

    String reason;
    int respCode;
}
