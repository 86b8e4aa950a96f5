// Stand-in for the Dynatrace ADK class (outside SDK, not in the first commit): state of one HttpURLConnection call.
package com.syletix.apm.common.android.adk;

import java.net.HttpURLConnection;

/**
 * State of one HttpURLConnection call made through the Callback hooks.
 */
class ConnStateParms extends WebReqStateParms {

    CbConstants.WrStates state;

    ConnStateParms(HttpURLConnection conn, CbConstants.WrMethod method, CbConstants.WrStates state, int respCode) {
        this.state = state;
        this.respCode = respCode;
    }
}
