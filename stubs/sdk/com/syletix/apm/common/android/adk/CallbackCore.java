// Stand-in for the Dynatrace ADK class (outside SDK, not in the first commit): agent core behind Callback, measures nothing.
package com.syletix.apm.common.android.adk;

import android.content.Context;
import android.view.View;

import com.dynatrace.apm.uem.mobile.android.AdkSettings;

import java.net.URLConnection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Agent core: remembers the application context and pairs response handlers with their requests;
 * connections, requests and user actions pass through untouched.
 */
final class CallbackCore {

    /** What the user did, as reported by the Callback *_ENTER/_EXIT hooks. */
    enum ListenerActionType { Clicked, ItemClicked, PageSelected, ItemSelected, MenuItemClick, OptionsItemSelected, SwipeToRefresh }

    static final AtomicBoolean lcInitialized = new AtomicBoolean(false);
    static Context appContext;
    static final Map<ResponseHandler<?>, UriReqStateParms> respHandlers =
            Collections.synchronizedMap(new WeakHashMap<ResponseHandler<?>, UriReqStateParms>());

    private CallbackCore() {
    }

    static void init(Context context) {
        appContext = context;
        AdkSettings.getInstance().setContext(context);
        lcInitialized.set(true);
    }

    static void addHttpReq(HttpRequestBase request) {
    }

    static void addConnection(URLConnection conn, boolean opened) {
    }

    static void updateConnection(ConnStateParms parm) {
    }

    /** Keeps the request of a handler until Callback.handleResponse_ENTER takes it. */
    static void updateRequest(UriReqStateParms parm, ResponseHandler<?> handler) {
        if (handler != null) {
            respHandlers.put(handler, parm);
        }
    }

    static void onUserActionEnter(ListenerActionType type, View view) {
    }

    static void onUserActionExit(ListenerActionType type) {
    }
}
