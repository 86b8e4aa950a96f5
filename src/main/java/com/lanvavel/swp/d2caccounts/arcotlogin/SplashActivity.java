/*
 * Shows the splash layout, then fetches the app's public store listing page in the background with
 * Jsoup and reads the version text next to a "Current Version" label. The background task hands
 * that string to checkLatestVersion on the main thread. checkLatestVersion either goes straight to
 * ArcotLoginActivity or first shows an update dialog, using a skipped version kept in shared
 * preferences. Choosing Update opens the store and sets goToLogin, so returning to this screen
 * continues to login in onResume. Each lifecycle method reports to Callback before calling super.
 */
package com.lanvavel.swp.d2caccounts.arcotlogin;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syletix.apm.common.android.adk.Callback;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.utils.Constants;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SplashActivity extends AppCompatActivity {
    /**
     * Package id used both for the listing page URL in GetVersionCode and for the market link in
     * navigateToPlayStore, so the two refer to the same listing.
     */
    private String mPackageName = "com.example.mobileapp";
    /**
     * Set only by the Update button; read and cleared in onResume so that coming back from the
     * store opens login once.
     */
    private boolean goToLogin = false;
    /**
     * Kept so onDestroy can cancel the fetch; it stays null when no network was available at
     * start.
     */
    private GetVersionCode mGetVersionCode;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Callback.onCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // When launched from the launcher with MAIN into a task that already has other activities
        // beneath it, this instance records that in a preference and closes at once, leaving the
        // existing task on screen instead of running the version check again.
        if(!isTaskRoot()&& getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)&& getIntent().getAction()!= null&& getIntent().getAction().equals(Intent.ACTION_MAIN)){
            Utility.setSharedPrefBooleanData(SplashActivity.this,"key_app_opened_from_others",true);
            finish();
        }else {
            // The fetch is only started with a network; otherwise only the connection dialog is
            // shown.
            if (Utility.isNetworkAvailable(this)) {
                mGetVersionCode = new GetVersionCode();
                mGetVersionCode.execute();
            } else {
                Utility.showDialog(this,R.string.internet_connection);
            }
        }

    }

    @Override
    protected void onResume() {
        Callback.onResume(this);
        super.onResume();
        // Reset before navigating so a later resume does not start login a second time.
        if(goToLogin){
            goToLogin = false;
            navigateToLogin();
        }
    }

private void showSplash() {
        /* Opens the login screen and closes this splash screen after a short delay. */
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(SplashActivity.this, ArcotLoginActivity.class);
            startActivity(intent);
            finish();
        }
    }, Constants.SPLASH_TIME_OUT);

}

    /**
     * Starts login and finishes this activity so Back from login does not return to the splash.
     */
    private void navigateToLogin() {
        Intent intent = new Intent(SplashActivity.this, ArcotLoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * An empty result, which is what any failed fetch returns, or the value "2.3" goes straight to
     * login. Otherwise a version the user chose to skip also goes to login, and any other version
     * clears the stored skip value and shows the update dialog. Example: stored "3.0" and scraped
     * "3.0" goes to login; stored "3.0" and scraped "3.1" clears the preference and shows the
     * dialog.
     */
    private void checkLatestVersion(String str_playstore_version) {
        if (Utility.isValueNullOrEmpty(str_playstore_version) || "2.3".equalsIgnoreCase(str_playstore_version)) {
            navigateToLogin();
        } else {
            String skipUpdateVersion = Utility.getSharedPrefStringData(SplashActivity.this, "key_skip_update_version");
            // Requires a stored value before comparing, and the match ignores case.
            if (!skipUpdateVersion.equals("") && skipUpdateVersion.equalsIgnoreCase(str_playstore_version)) {
                navigateToLogin();
            } else {
                // Clearing means an older skipped version no longer suppresses the prompt once a
                // different version is seen.
                Utility.clearSharedPrefStringData(SplashActivity.this, "key_skip_update_version");
                showAppUpdateAlert(str_playstore_version);
            }
        }
    }

    /**
     * Builds a title-less dialog on a transparent background that describes the new version and
     * offers three choices; each choice dismisses the dialog before acting.
     */
    private void showAppUpdateAlert(final String str_playstore_version) {
        final Dialog dialogAppUpdate = new Dialog(SplashActivity.this);
        dialogAppUpdate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAppUpdate.setContentView(R.layout.dialog_app_update);
        dialogAppUpdate.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside touches are disabled, so the screen only moves on through one
        // of the three buttons.
        dialogAppUpdate.setCancelable(false);
        dialogAppUpdate.setCanceledOnTouchOutside(false);

        TextView txtAppUpdateDescription = (TextView) dialogAppUpdate.findViewById(R.id.txtAppUpdateDescription);
        TextView txtRemindMeLater = (TextView) dialogAppUpdate.findViewById(R.id.txtRemindMeLater);
        TextView txtUpdate = (TextView) dialogAppUpdate.findViewById(R.id.txtUpdate);
        TextView txtSkipThisVersion = (TextView) dialogAppUpdate.findViewById(R.id.txtSkipThisVersion);
        String appName = Utility.getResourceString(SplashActivity.this,R.string.app_name);
        // update_text is formatted with the app name and the scraped version as its two arguments.
        txtAppUpdateDescription.setText( getString(R.string.update_text,appName,str_playstore_version));

        txtRemindMeLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Callback.onClick_ENTER(view);
                dialogAppUpdate.dismiss();
                navigateToLogin();
                Callback.onClick_EXIT();
            }
        });
        txtUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Callback.onClick_ENTER(view);
                dialogAppUpdate.dismiss();
                // Login is deferred to onResume because this activity stays alive under the store
                // screen.
                goToLogin = true;
                navigateToPlayStore();
                Callback.onClick_EXIT();
            }
        });
        txtSkipThisVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Callback.onClick_ENTER(view);
                dialogAppUpdate.dismiss();
                // Storing the version makes checkLatestVersion go straight to login until the
                // store reports a different version.
                Utility.setSharedPrefStringData(SplashActivity.this, "key_skip_update_version", str_playstore_version);
                navigateToLogin();
                Callback.onClick_EXIT();
            }
        });
        dialogAppUpdate.show();
        Utility.vibrateWhenAda(SplashActivity.this);

    }
    private void navigateToPlayStore() {
        final String appPackageName = mPackageName;
        // Opens the store listing for the same package id whose page was fetched.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    // Async task to get the app's play store version
    private class GetVersionCode extends AsyncTask<Void, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Starts empty, so a failure or a page without the label yields "", which sends the
            // user straight to login.
            String str_playstore_version = "";
            try {
                Document document = Jsoup
                        .connect("https://play.google.com/store/apps/details?id=" + mPackageName + "&hl=en")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get();

                if (document != null) {
                    // Finds elements whose own text contains the label, then reads their siblings'
                    // text. The loop overwrites the result on each sibling, so the value is the
                    // text of the last sibling of the last matching element. Example: siblings
                    // with texts "A" and "3.1" yield "3.1".
                    Elements element = document.getElementsContainingOwnText("Current Version");
                    for (Element ele : element) {
                        if (ele.siblingElements() != null) {
                            Elements sibElemets = ele.siblingElements();
                            for (Element sibElemet : sibElemets) {
                                str_playstore_version =sibElemet.text();
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
            return str_playstore_version;
        }

        @Override
        protected void onPostExecute(String str_playstore_version) {
            super.onPostExecute(str_playstore_version);
            // Runs on the main thread, so checkLatestVersion can show dialogs and start activities
            // directly; it is not reached if onDestroy cancelled the task.
            checkLatestVersion(str_playstore_version);
        }

    }

    @Override
    public void onPause() {
        Callback.onPause(this);
        super.onPause();
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        Callback.onPostCreate(this);
        super.onPostCreate(bundle);
    }

    @Override
    public void onPostResume() {
        Callback.onPostResume(this);
        super.onPostResume();
    }

    @Override
    public void onRestart() {
        Callback.onRestart(this);
        super.onRestart();
    }

    @Override
    public void onStart() {
        Callback.onStart(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        Callback.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mGetVersionCode != null) {
            // cancel(true) interrupts the fetch and keeps onPostExecute from running, so no dialog
            // or navigation is attempted after the activity is gone.
            mGetVersionCode.cancel(true);
        }
        super.onDestroy();
    }
}
