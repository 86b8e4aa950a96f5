// Stand-in for the Dynatrace agent class (outside SDK, not in the first commit): base of the agent's HTTP senders.
package com.dynatrace.apm.uem.mobile.android.comm;

import android.os.Bundle;
import android.os.Message;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * Base of the agent's HTTP senders: URL encoding and the result message handed to {@link #handleMessage(Message)}.
 */
public abstract class AbsCommHandlerActions {

    protected static long getSystemTime() {
        return System.currentTimeMillis();
    }

    protected String encode(String data) {
        try {
            return URLEncoder.encode(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return data;
        }
    }

    /** Message with id in what and RESPONSE_SUCCESS (HTTP 200 without error), RESPONSE_CODE, RESPONSE_REASON, RESPONSE_BODY, RESPONSE_TIME. */
    protected Message createMessage(long id, int respCode, String reason, String body, long time, IOException error) {
        Message message = Message.obtain();
        message.what = (int) id;
        Bundle data = new Bundle();
        data.putBoolean("RESPONSE_SUCCESS", error == null && respCode == HttpURLConnection.HTTP_OK);
        data.putInt("RESPONSE_CODE", respCode);
        data.putString("RESPONSE_REASON", reason);
        data.putString("RESPONSE_BODY", body);
        data.putLong("RESPONSE_TIME", time);
        message.setData(data);
        return message;
    }

    protected abstract void handleMessage(Message message);

    protected abstract int execPostFileRequest(String url, String urlData, String fileName);
}
