package com.lanvavel.swp.d2caccounts.arcotlogin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lanvavel.swp.d2caccounts.R;

public class EnrollmentWebViewActivity extends AppCompatActivity {

    private WebView enrollUserWebView;
    private ProgressBar loadingBar;
    private boolean isFirstTimeURLLoadFinished = false ;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // This is to be added as first line in onCreate method of each and every activity
        com.syletix.apm.common.android.adk.Callback.onCreate(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enrollment_webview);

        initUi();
    }

    private void initUi() {
        // Clear cookies
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        com.syletix.apm.common.android.adk.Callback.retrieveCookies();
        cookieManager.removeAllCookie();
        com.syletix.apm.common.android.adk.Callback.restoreCookies();


        loadingBar = (ProgressBar) findViewById(R.id.loginProgBar);
        enrollUserWebView = (WebView) findViewById(R.id.webViewMFAEnrollment);
        enrollUserWebView.setWebViewClient(new MyBrowser());
        enrollUserWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        loadingBar.setVisibility(View.VISIBLE);

        // Enable Javascript
        WebSettings ws = enrollUserWebView.getSettings();
        ws.setLoadsImagesAutomatically(true);
        ws.setJavaScriptEnabled(true);

        enrollUserWebView.loadUrl("https://wealth.portal.example");
    }

    private class MyBrowser extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            boolean isRequestCompleted = false;

            try {
                String requestHost = Uri.parse(url).getHost();

                String continueHost = "wealth.portal.example";

                // After the first page has loaded, navigating back to the portal host ends enrollment
                if (isFirstTimeURLLoadFinished) {
                    if (requestHost.equalsIgnoreCase(continueHost)) {
                        isRequestCompleted = true;
                        Intent contLogin = new Intent();
                        setResult(Activity.RESULT_OK, contLogin);
                        finish();
                    } else {
                        isRequestCompleted = false;
                        view.loadUrl(url);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return isRequestCompleted;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingBar.setVisibility(View.GONE);
            isFirstTimeURLLoadFinished = true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
            Intent contLogin = new Intent();
            setResult(Activity.RESULT_CANCELED, contLogin);
            finish();
        }
    }

    @Override
    public void onPause() {
        // This is to be added as first line in onPause method of each and every activity
        com.syletix.apm.common.android.adk.Callback.onPause(this);
        super.onPause();
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        // This is to be added as first line in onPostCreate method of each and every activity
        com.syletix.apm.common.android.adk.Callback.onPostCreate(this);
        super.onPostCreate(bundle);
    }

    @Override
    public void onPostResume() {
        // This is to be added as first line in onPostResume method of each and every activity
        com.syletix.apm.common.android.adk.Callback.onPostResume(this);
        super.onPostResume();
    }

    @Override
    public void onRestart() {
        // This is to be added as first line in onRestart method of each and every activity
        com.syletix.apm.common.android.adk.Callback.onRestart(this);
        super.onRestart();
    }

    @Override
    public void onResume() {
        // This is to be added as first line in onResume method of each and every activity
        com.syletix.apm.common.android.adk.Callback.onResume(this);
        super.onResume();
    }

    @Override
    public void onStart() {
        // This is to be added as first line in onStart method of each and every activity
        com.syletix.apm.common.android.adk.Callback.onStart(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        // This is to be added as first line in onStop method of each and every activity
        com.syletix.apm.common.android.adk.Callback.onStop(this);
        super.onStop();
    }
}
