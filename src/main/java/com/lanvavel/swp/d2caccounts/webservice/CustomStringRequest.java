/*
 * Volley calls getHeaders when it sends the request. It calls parseNetworkResponse on its worker
 * thread when a response arrives, and that saves the raw header map before the usual string
 * decoding.
 */
package com.lanvavel.swp.d2caccounts.webservice;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * StringRequest that sends the given headers and keeps the response headers for the caller.
 */
public class CustomStringRequest<T> extends StringRequest {

    private final Map<String, String> mHeaders;
    private Map<String, String> mResponseHeaders;

    public CustomStringRequest(int method, String url, Map<String, String> headers,
                               Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        mHeaders = headers;
    }

    @Override
    public Map<String, String> getHeaders() {
        // The map given to the constructor is sent as is.
        return mHeaders;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Saved before delegating, so the headers are available even though only the body string
        // reaches the listener.
        mResponseHeaders = response.headers;
        return super.parseNetworkResponse(response);
    }

    /**
     * Stays null until parseNetworkResponse has run, for example while the request is still
     * pending or after a network error.
     */
    public Map<String, String> getResponseHeaders() {
        return mResponseHeaders;
    }
}
