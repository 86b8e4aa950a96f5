/*
 * Background POST task that sends a body to a URL and hands the response text to an IAsyncCaller
 * on the UI thread. A non-cancelable progress dialog is created in the constructor, shown in
 * onPreExecute and dismissed after the callback in onPostExecute. Cookies from successful
 * responses go into a static CookieManager and are sent with every later request, so session state
 * carries across instances. The caller is given the URL passed to the constructor, not the one
 * passed to execute.
 */
package com.lanvavel.swp.d2caccounts.arcotlogin;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Window;

import com.syletix.apm.common.android.adk.Callback;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.utils.QLog;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class ArcotRestService extends AsyncTask<String, String, String> {

    private static final String COOKIES_HEADER = "Set-Cookie";
    /**
     * Static, so every instance in the process shares one cookie store.
     */
    private static CookieManager mCookieManager = new CookieManager();
    private String mRequestUrl;
    private IAsyncCaller mIAsyncCaller;
    /**
     * Stays null if creating it threw, in which case showDialog does nothing.
     */
    private Dialog mDialog;

    public ArcotRestService(Context context, String requestUrl, IAsyncCaller IAsyncCaller) {
        this.mRequestUrl = requestUrl;
        this.mIAsyncCaller = IAsyncCaller;
        createDialog(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showDialog(true);
    }

    @Override
    protected String doInBackground(String... params) {
        // params[0] is the target URL and params[1] the body, which may be empty to send none;
        // params[2] is read only for the risk-evaluate endpoint, so callers of that endpoint must
        // pass three values.
        String urlStr = params[0];
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            URLConnection connection = url.openConnection();
            Callback.openConnection(connection);
            conn = (HttpURLConnection) connection;
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // The post evaluate API takes JSON-LD and a "pss" header, everything else XML
            if("https://auth.example/risk-restapi/ca/advanced-auth/risk/postEvaluate".equals(urlStr)){
                conn.addRequestProperty("pss", params[2]);
                conn.addRequestProperty("Content-Type", "application/ld+json");
                conn.setRequestProperty("Accept", "application/json");
            }else{
                conn.setRequestProperty("Content-Type", "application/xml");
                conn.setRequestProperty("Accept", "application/xml");
            }
            conn.setRequestProperty("Accept-Charset", "utf-8");
            conn.setRequestProperty("Content-Language", "en-us");
            if (!Utility.isValueNullOrEmpty(params[1])) {
                // The length is counted in UTF-8 bytes rather than characters; for example, "é"
                // counts as 2.
                conn.setRequestProperty("Content-Length", "" + params[1].getBytes("UTF-8").length);
            }

            //Set cookies header in the request
            if (mCookieManager.getCookieStore().getCookies().size() > 0) {
                //Cookies are joined with ';'
                conn.setRequestProperty("Cookie", TextUtils.join(";", mCookieManager.getCookieStore().getCookies()));
            }

            // All headers must be set before connect, since they cannot be changed once the
            // request is sent.
            conn.connect();

            if (!Utility.isValueNullOrEmpty(params[1])) {
                OutputStreamWriter osWriter = new OutputStreamWriter((Callback.getOutputStream(conn)), "UTF-8");
                osWriter.write(params[1]);
                osWriter.flush();
                osWriter.close();
            }
            int HttpResult = Callback.getResponseCode(conn);
            String lstrResponse = "";
            // Only status 200 counts as success; any other code, including 201 or 204, returns the
            // reason phrase (such as "Not Found") instead of a body.
            if (HttpResult == HttpURLConnection.HTTP_OK) {
                //Get cookies header from the response
                Map<String, List<String>> headerFields = conn.getHeaderFields();
                List<String> cookiesHeader = headerFields.get(COOKIES_HEADER);
                if (cookiesHeader != null) {
                    for (String cookie : cookiesHeader) {
                        // Only the first cookie that HttpCookie.parse returns is kept, stored
                        // without a URI; getCookies returns every stored cookie regardless of URI,
                        // so all of them go out with each later request.
                        mCookieManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
                    }
                }
                BufferedReader br = new BufferedReader(new InputStreamReader(Callback.getInputStream(conn)));
                String line;
                while ((line = br.readLine()) != null) {
                    // Lines are joined with no separator, so the body's line breaks are lost.
                    lstrResponse += line;
                }
                br.close();
            } else {
                lstrResponse = conn.getResponseMessage().toString();
            }
            conn.disconnect();
            return lstrResponse;
        } catch (Exception e) {
            QLog.e("RestService Task " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // A null result is returned on any exception, and onComplete then receives null.
        return null;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        try {
            if (mIAsyncCaller != null) {
                // Passes the constructor URL, which lets a shared caller tell which request
                // finished.
                mIAsyncCaller.onComplete(mRequestUrl, response);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Dismissing in finally removes the dialog even when the callback throws.
            showDialog(false);
        }
    }

    private void createDialog(Context context) {
        try {
            mDialog = new Dialog(context);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.dialog_progress);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // With both flags off, neither the back key nor a touch outside dismisses the dialog;
            // only showDialog(false) does.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDialog(boolean isShown) {
        try {
            if (mDialog != null) {
                if (isShown) {
                    mDialog.show();
                } else {
                    mDialog.dismiss();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
