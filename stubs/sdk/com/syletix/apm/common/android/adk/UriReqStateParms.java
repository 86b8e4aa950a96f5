// Stand-in for the Dynatrace ADK class (outside SDK, not in the first commit): state of one HttpClient request.
package com.syletix.apm.common.android.adk;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;

/**
 * State of one Apache HttpClient request made through the Callback hooks.
 */
class UriReqStateParms extends WebReqStateParms {

    CbConstants.WrStates state;

    UriReqStateParms(HttpHost host, HttpRequest request, CbConstants.WrMethod method, CbConstants.WrStates state, int respCode) {
        this.state = state;
        this.respCode = respCode;
    }
}
