package com.syletix.apm.common.android.adk;

import com.dynatrace.apm.uem.mobile.android.Global;
import com.dynatrace.apm.uem.mobile.android.util.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.client.methods.HttpPost;

class RequestUtil {

    private static final String LOGTAG = "caa-a" + RequestUtil.class.getSimpleName();

    private static final String FAILED_MSG = "Failed to fetch ";
    private static final String VALUE_SEP = "=";


    static String findInRequest(final String paramName, final HttpRequest req) {
        if (req instanceof HttpPost) {
            return findInPostRequest(paramName, (HttpPost)req);
        }
        return null;
    }

    /**
     * Search the post request body for the parameter name and return its URL-decoded value.
     */
    static String findInPostRequest(final String param, final HttpPost req) {
        if (req == null || param == null || param.length() < 1) {
            return null;
        }
        final HttpEntity entity = req.getEntity();
        // A non-repeatable entity is skipped because writeTo would consume it and leave the
        // request with no body to send.
        if (entity == null || !entity.isRepeatable()) {
            if (Global.DEBUG) {
                Utility.zlogD(LOGTAG, FAILED_MSG + param);
            }
            return null;
        }

        // initial buffer size only; the stream grows as needed
        int entityLength = (int)entity.getContentLength();
        if (entityLength < 0 || entityLength > 500) {
            entityLength = 500;
        }
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(entityLength);

        String retString = null;
        try {
            entity.writeTo(baos);
            String ent = baos.toString();
            // The body is searched in its encoded form and only the found value is decoded, so an
            // encoded '&' or '=' inside a value does not split it.

            int i = ent.indexOf(param+VALUE_SEP);
            while (i > 0 && ent.charAt(i-1) != '&') {
                i = ent.indexOf(param+VALUE_SEP, i+1);
            }
            int j = -1;
            int k = -1;
            if (i >= 0) {
                j = ent.indexOf(VALUE_SEP, i);
                k = ent.indexOf('&', i);
                // The last field has no trailing '&'. For "a=1&b=2" and param "b", i=4, j=5, k
                // becomes 7, giving "2".
                if (j > 0 && k < 0) {
                    k = ent.length();
                }
            }
            // An empty value such as "b=&" gives k == j+1 and returns null.
            if (k > j+1 && j > i) {
                retString = URLDecoder.decode(ent.substring(j+1, k), "UTF-8");
            }
        } catch (IOException | IllegalArgumentException e) {
            Utility.zlogD(LOGTAG, FAILED_MSG + param, e);
        }
        return retString;
    }

}
