package com.lanvavel.swp.d2caccounts;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lanvavel.swp.d2caccounts.arcotlogin.ArcotLoginActivity;
import com.lanvavel.swp.d2caccounts.caa.CaaSblocActivity;
import com.lanvavel.swp.d2caccounts.mfa.di.DaggerSEIMFAApplicationComponent;
import com.lanvavel.swp.d2caccounts.mfa.di.SEIMFAApplicationComponent;
import com.lanvavel.swp.d2caccounts.mfa.di.SEIMFAApplicationModule;
import com.lanvavel.swp.d2caccounts.model.Account;
import com.lanvavel.swp.d2caccounts.utils.ApiConstants;
import com.lanvavel.swp.d2caccounts.utils.Foreground;
import com.lanvavel.swp.d2caccounts.utils.QLog;
import com.lanvavel.swp.d2caccounts.utils.Utility;
import com.syletix.apm.common.android.adk.Callback;

import java.util.Map;

/**
 * The application: holds the Volley queue, the Dagger component, the user's account selection and
 * the inactivity timer that signs the user out.
 */
public class D2CApplication extends Application {

    /** Inactivity after which the user is signed out. */
    private static final long USER_INTERACTION_TIMEOUT_MS = 10 * 60 * 1000L;

    private static D2CApplication sInstance;

    /** Account chosen on one screen and restored on the others; null means all accounts. */
    public static Account SELECTED_ACCOUNT;

    private RequestQueue mRequestQueue;
    private SEIMFAApplicationComponent mApplicationComponent;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mUserInteractionTimeout = new Runnable() {
        @Override
        public void run() {
            onSignOut(Foreground.get().isForeground(), D2CApplication.this);
        }
    };

    public static D2CApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        Callback.onCreate(this);
        super.onCreate();
        sInstance = this;
        Foreground.init(this);
        mApplicationComponent = DaggerSEIMFAApplicationComponent.builder()
                .sEIMFAApplicationModule(new SEIMFAApplicationModule(this)).build();
    }

    public SEIMFAApplicationComponent getApplicationComponent() {
        return mApplicationComponent;
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequest(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /** Hands a user action to the app log. */
    public void sendUserAction(String action) {
        QLog.d("User action: " + action);
    }

    /** Clears the selections a new login or a newly picked OBO client must not inherit. */
    public void clearUserSelectionData() {
        SELECTED_ACCOUNT = null;
        CaaSblocActivity.mSelectedCaaSblocAccount = null;
    }

    public void restartUserInteractionTimeout() {
        mHandler.removeCallbacks(mUserInteractionTimeout);
        mHandler.postDelayed(mUserInteractionTimeout, USER_INTERACTION_TIMEOUT_MS);
    }

    public void cancelUserInteractionTimeout() {
        mHandler.removeCallbacks(mUserInteractionTimeout);
    }

    /**
     * Ends the session (pending requests, the server's session, session prefs, selections) and, when the app is in the
     * foreground, opens the login screen on a fresh task.
     */
    public void onSignOut(boolean isForeground, Context context) {
        try {
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
            }
            // the server ends the session of the token sent; the answer is not needed
            final Map<String, String> headers = Utility.getHeaders(context);
            addToRequestQueue(new StringRequest(Request.Method.GET, ApiConstants.LOG_OUT, null, null) {
                @Override
                public Map<String, String> getHeaders() {
                    return headers;
                }
            }, "logoff");
            Utility.clearSharedPrefInsideData(context);
            clearUserSelectionData();
            if (isForeground) {
                Intent intent = new Intent(context, ArcotLoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
