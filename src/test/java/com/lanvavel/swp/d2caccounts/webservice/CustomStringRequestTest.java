/*
 * Builds a GET request with one header and feeds it a 200 response directly through
 * parseNetworkResponse, with no network involved. It then checks that the request returns the very
 * header map it was given, keeps the response's headers for later reading, and delivers the body
 * as a string.
 */
package com.lanvavel.swp.d2caccounts.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The entities request sends the given headers and keeps the response headers that LoadingActivity reads. */
@RunWith(RobolectricTestRunner.class)
public class CustomStringRequestTest {

    @Test
    public void keepsTheResponseHeadersAndDeliversTheBody() throws Exception {
        Map<String, String> sent = Collections.singletonMap("Cookie", "SMTOKEN=abc");
        CustomStringRequest<String> request = new CustomStringRequest<>(Request.Method.GET, "https://mobile.api.example/x",
                sent, null, null);
        Response<String> response = request.parseNetworkResponse(new NetworkResponse(200,
                "{\"status\":\"Success\"}".getBytes(StandardCharsets.UTF_8),
                Collections.singletonMap("roles", "ECX_Client"), false));

        // assertSame rather than assertEquals: the same map instance must come back, not just an
        // equal copy.
        assertSame(sent, request.getHeaders());
        assertEquals("ECX_Client", request.getResponseHeaders().get("roles"));
        assertEquals("{\"status\":\"Success\"}", response.result);
    }
}
