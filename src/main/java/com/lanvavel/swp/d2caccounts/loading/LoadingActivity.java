/*
 * Runs the loading sequence after sign-in as a chain of network calls, where each call starts from
 * the success handler of the previous one. It fetches the user's entity, account profile, firm
 * branding, performance flag and e-statement consent state, then opens the dashboard or the
 * OboActivity screen. The first two calls use the Volley queue with anonymous listeners. The rest
 * use ServerAsyncTask, whose results come back through onComplete and are routed by URL to a
 * handle method. Steps pass results through static fields of Constants and ApiConstants and
 * through shared preferences, not through return values, so each step depends on earlier steps
 * having written them.
 */
package com.lanvavel.swp.d2caccounts.loading;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.lanvavel.swp.d2caccounts.D2CApplication;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.Res;
import com.lanvavel.swp.d2caccounts.arcotlogin.IAsyncCaller;
import com.lanvavel.swp.d2caccounts.dashboard.DashboardActivity;
import com.lanvavel.swp.d2caccounts.model.AccountProfile;
import com.lanvavel.swp.d2caccounts.model.AppConfig;
import com.lanvavel.swp.d2caccounts.model.EStatementOptInStatus;
import com.lanvavel.swp.d2caccounts.model.EStatementOptInStatusWrapper;
import com.lanvavel.swp.d2caccounts.model.EntityModel;
import com.lanvavel.swp.d2caccounts.model.Features;
import com.lanvavel.swp.d2caccounts.model.FirmConfig;
import com.lanvavel.swp.d2caccounts.model.PerformanceConfig;
import com.lanvavel.swp.d2caccounts.model.ReadAppArgsModel;
import com.lanvavel.swp.d2caccounts.model.ServiceResultWrapper;
import com.lanvavel.swp.d2caccounts.model.StatemenDetailstEventListWrapper;
import com.lanvavel.swp.d2caccounts.model.StatementDetailsEventData;
import com.lanvavel.swp.d2caccounts.utils.ApiConstants;
import com.lanvavel.swp.d2caccounts.utils.Constants;
import com.lanvavel.swp.d2caccounts.utils.ServerAsyncTask;
import com.lanvavel.swp.d2caccounts.utils.Utility;
import com.lanvavel.swp.d2caccounts.webservice.CustomStringRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements IAsyncCaller so that each ServerAsyncTask started here can report back through
 * onComplete; every task receives this activity both as its context and as its caller.
 */
public class LoadingActivity extends AppCompatActivity implements IAsyncCaller {
    /**
     * Used both to tag the Volley requests queued here and to cancel them in onDestroy.
     */
    private static final String TAG = LoadingActivity.class.getSimpleName();

    /**
     * Set by the account profile listener. updateFeatures does nothing while this is null, so the
     * profile must arrive before either feature pass can set any flag.
     */
    private AccountProfile mAccountProfileModel;
    /**
     * Kept as a field so the response listener can read the response headers of this same request
     * after it completes.
     */
    private CustomStringRequest mCustomStringRequest;
    /**
     * Taken from the "roles" response header of the entity call; it selects the client path or the
     * advisor path. It keeps its value across retries.
     */
    private String mRole = null;
    /**
     * Created on the first getResources call and then reused.
     */
    private Res res;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The external Callback hook is notified before the superclass handles each lifecycle
        // event; the other lifecycle overrides at the end follow the same order.
        com.syletix.apm.common.android.adk.Callback.onCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        // Starts the chain at once. savedInstanceState only goes to the superclass, so a recreated
        // activity runs the whole sequence again from the entity call.
        getEntityId();
    }

    /**
     * This is to fetch the entityId
     */

    private void getEntityId() {
        try {
            // When offline, only a dialog is shown and no request is queued, so the chain stops
            // here.
            if (Utility.isNetworkAvailable(this)) {
                // The headers are computed once, when the request is built, and not when Volley
                // sends it. A success goes to entityIdResponseListener and a failure to
                // entityIdErrorListener.
                mCustomStringRequest = new CustomStringRequest<>(Request.Method.GET, "https://mobile.accounts.example/api/portfolio-accounting-soa/rest/services/entities", Utility.getHeaders(this), entityIdResponseListener, entityIdErrorListener);

                // Tagged with TAG so that onDestroy can cancel it if the screen goes away first.
                D2CApplication.getInstance().addToRequestQueue(mCustomStringRequest, TAG);
            } else {
                Utility.showDialog(this, R.string.internet_connection);
            }
        } catch (NullPointerException n) {
            n.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a successful entity call: it reads the role, stores the entity id and branches to
     * the client chain or to the advisor screen.
     */
    private Response.Listener<String> entityIdResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String jsonResponse) {
            try {
                // The headers are only available through the request object, which is why
                // mCustomStringRequest is a field. With no headers, or no "roles" key, mRole keeps
                // its earlier value, which is null on the first attempt.
                if (mCustomStringRequest != null) {
                    Map<String, String> mHeaders = mCustomStringRequest.getResponseHeaders();
                    if (mHeaders != null && mHeaders.size() > 0) {
                        if (mHeaders.containsKey("roles")) {
                            mRole = mHeaders.get("roles");
                        }
                    }
                }
                Gson gson = new GsonBuilder().serializeNulls().create();

                EntityModel mEntityModel = gson.fromJson(jsonResponse, EntityModel.class);
                // If mRole is null at this point, the comparison below throws
                // NullPointerException, and the handler further down shows the retry dialog. A
                // role that matches neither value takes neither branch, so nothing more is
                // requested from here.
                if (Utility.isStatusSuccess(mEntityModel)) {
                    if (mRole.equalsIgnoreCase("ECX_Client")) {
                        // The id is stored as text, so 12345 becomes "12345". ENTITY_ID is then
                        // read back from preferences, which keeps the static copy and the stored
                        // copy equal before the profile request uses it.
                        Utility.setSharedPrefStringData(LoadingActivity.this, "key_entity_id", "" + mEntityModel.getUserEntityId());
                        ApiConstants.ENTITY_ID = Utility.getSharedPrefStringData(LoadingActivity.this, "key_entity_id");
                        getAccountProfileData();
                    } else if (mRole.equalsIgnoreCase("ECX_Advisor_CSR")) {
                        // Advisor users get a separate preference key. ENTITY_ID and the account
                        // profile are not set on this path.
                        Utility.setSharedPrefStringData(LoadingActivity.this, "key_obo_entity_id", "" + mEntityModel.getUserEntityId());
                        navigateToObo();
                    }
                } else {
                    // A non-success status only shows the server's error text as a toast, with no
                    // retry dialog, and the loading screen stays open.
                    Utility.showToastMessage(LoadingActivity.this, mEntityModel.getErrorText());
                }
            } catch (NullPointerException e) {
                showErrorDialog();
                e.printStackTrace();
            } catch (JsonSyntaxException e) {
                showErrorDialog();
                e.printStackTrace();
            } catch (Exception e) {
                showErrorDialog();
                e.printStackTrace();
            }
        }
    };

    /**
     * Volley calls this for transport or HTTP failures. A 401 goes to the sign-in prompt. Any
     * other status, or no network response at all (such as a timeout), goes to the retry dialog.
     */
    private Response.ErrorListener entityIdErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Passes the raw network response, which may be null, to Utility.showServerErrorLog
            // before choosing which dialog to show.
            Utility.showServerErrorLog(error.networkResponse);
            if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                showUnAuthErrorDialog();
            } else {
                showErrorDialog();
            }
        }
    };

    private void getAccountProfileData() {
        // Precondition: ApiConstants.ENTITY_ID must already hold the client's entity id, set by
        // the entity response listener, because it is placed into the request path.
        try {
            if (Utility.isNetworkAvailable(this)) {
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                params.put("isSiteTradingflag", "0");
                // Limits the response to the currency, firm, PO id and ownership or linked flags
                // that the profile listener and updateFeatures read.
                params.put("fields", "currencyCode,goalsFlag,firmId,iraOwnFlag,rmdOwnFlag,iraLinkedFlag,rmdLinkedFlag,linkedFlag,heldAwayFlag,poId,goalsOwnFlag,goalsHeldawayFlag,goalsLinkedFlag,caaOwnFlag,caaLinkedFlag,sblocOwnFlag,sblocLinkedFlag");
                String uri = String.format("https://mobile.accounts.example/api/portfolio-accounting-soa/rest/services/entity/%s/accountprofiles", ApiConstants.ENTITY_ID);
                // Unlike the entity request, the headers are produced by overriding getHeaders, so
                // Volley builds them when it sends the request.
                StringRequest mAccountProfileRequest = new StringRequest(Request.Method.GET, ApiConstants.getURLWithParameters(uri, params), accountProfileResponseListener, accountProfileErrorListener) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return Utility.getHeaders(LoadingActivity.this);
                    }
                };

                D2CApplication.getInstance().addToRequestQueue(mAccountProfileRequest, TAG);
            } else {
                Utility.showDialog(this, R.string.internet_connection);
            }
        } catch (NullPointerException n) {
            n.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a successful profile call: it records the currency, firm and PO id, applies a first
     * pass of feature flags from the app-level configuration, then moves on to firm branding.
     */
    private Response.Listener<String> accountProfileResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String jsonResponse) {
            try {
                Gson gson = new GsonBuilder().serializeNulls().create();

                // Assigned before updateFeatures runs, because updateFeatures returns early while
                // this field is null.
                mAccountProfileModel = gson.fromJson(jsonResponse, AccountProfile.class);
                if (Utility.isStatusSuccess(mAccountProfileModel)) {
                    Constants.USD_BASE_CURRENCY = mAccountProfileModel.getCurrencyCode();
                    Constants.FIRM_ID = mAccountProfileModel.getFirmId();
                    Constants.PO_ID = mAccountProfileModel.getPoId();
                    // This first pass uses AppConfig features. handleFirmData may run
                    // updateFeatures again with firm-specific features, which replace these flag
                    // values.
                    Features feature = AppConfig.getInstance(LoadingActivity.this).getFeatures();
                    updateFeatures(feature);
                    //GET the FIRM Data
                    getFirmData(Constants.FIRM_ID);
                } else {
                    // A failed status ends the chain with a toast, as in the entity listener.
                    Utility.showToastMessage(LoadingActivity.this, mAccountProfileModel.getErrorText());
                }
            } catch (JsonSyntaxException e) {
                showErrorDialog();
                e.printStackTrace();
            } catch (Exception e) {
                showErrorDialog();
                e.printStackTrace();
            }
        }
    };

    private Response.ErrorListener accountProfileErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Same 401 rule as the entity error listener, but without logging the server response.
            if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                showUnAuthErrorDialog();
            } else {
                showErrorDialog();
            }
        }
    };


    /**
     * Shows a blocking error dialog. Retry restarts the chain from the entity call, and Cancel
     * closes this screen.
     */
    private void showErrorDialog() {
        try {

            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.app_name);
            alertDialogBuilder.setMessage(R.string.data_error);
            alertDialogBuilder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.dismiss();
                    // The retry always starts again from the entity call, even when the failure
                    // happened in the profile step, so the role and entity id are fetched fresh.
                    getEntityId();
                }
            });
            alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.dismiss();
                    finish();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();

            // Neither the back key nor a touch outside closes the dialog, so the user has to pick
            // Retry or Cancel.
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
            Utility.vibrateWhenAda(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private void getFirmData(int firmId) {
        try {
            if (Utility.isNetworkAvailable(this)) {
                String version = Utility.getSharedPrefStringData(this, "key_firm_version");
                String url = "https://mobile.accounts.example/api/portfolio-accounting-soa/rest/services/firmbranding";
                Map<String, String> params = new LinkedHashMap<>();
                params.put("firmID", "" + firmId);
                // On first use no version is stored, so version is sent as an empty string. For
                // firm 42 the parameters are firmID=42, version= and isSiteTradingflag=0.
                if (Utility.isValueNullOrEmpty(version)) {
                    version = "";
                }
                params.put("version", version);
                params.put("isSiteTradingflag", "0");

                ServerAsyncTask task = new ServerAsyncTask(this, "POST", url, params, this, false);
                task.execute();
            } else {
                Utility.showDialog(this, R.string.internet_connection);
            }
        } catch (NullPointerException n) {
            n.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The final step of every successful path. It reports the signed-in user name from preferences
     * as a user action, then opens the dashboard.
     */
    private void navigateToDashboard() {
        D2CApplication.getInstance().sendUserAction(getString(R.string.logged_in_user, Utility.getSharedPrefStringData(this, "savedUserInPrefs")));
        Intent intent = DashboardActivity.createIntent(this);
        startActivity(intent);
        // Finishing removes the loading screen, so back from the dashboard does not return here.
        finish();
    }

    private void navigateToObo() {
        // The advisor path ends here, and it skips the profile, branding and e-statement steps.
        Intent intent = OboActivity.createIntent(this);
        startActivity(intent);
        finish();
    }

    /**
     * Pushes a new default Configuration through the overridden getResources, so the Res wrapper
     * is the object that gets updated. It is called only right after new firm branding has been
     * saved.
     */
    private void updateColors() {
        // This local variable hides the field of the same name; its value comes from getResources,
        // which sets up the field on first use.
        Resources res = getResources();
        Configuration conf = new Configuration();
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    @Override
    public Resources getResources() {
        // Wraps the superclass resources once and then returns the same wrapper, so every resource
        // lookup in this activity goes through Res.
        if (res == null)
            res = new Res(super.getResources(), this);
        return res;
    }

    @Override
    public void onBackPressed() {
    }

    private void getPerformanceConfigData() {
        // Requires Constants.FIRM_ID, which the profile listener sets. Its result comes back to
        // handlePerformanceConfigData.
        try {
            if (Utility.isNetworkAvailable(this)) {
                String url = "https://mobile.accounts.example/api/portfolio-accounting-soa/rest/services/user/performanceServiceConfigFlag";
                Map<String, String> params = new LinkedHashMap<>();
                params.put("firmId", "" + Constants.FIRM_ID);

                ServerAsyncTask task = new ServerAsyncTask(this, "POST", url, params, this, false);
                task.execute();
            } else {
                Utility.showDialog(this, R.string.internet_connection);
            }
        } catch (NullPointerException n) {
            n.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onComplete(String methodName, String response) {

        switch (methodName) {

            case "https://mobile.accounts.example/api/portfolio-accounting-soa/rest/services/firmbranding":
                handleFirmData(response);
                break;
            case "https://mobile.accounts.example/api/portfolio-accounting-soa/rest/services/user/performanceServiceConfigFlag":
                handlePerformanceConfigData(response);
                break;
            case "https://mobile.accounts.example/api/portfolio-accounting-soa/rest/services/e-statement/opt-in-status-and-remove-expired-electronic-pending":
                handleOptInStatusRemoveExpired(response);
                break;
            case "https://mobile.accounts.example/api/portfolio-accounting-soa/rest/services/e-statement/statement-detail-event-list":
                handleStatementDetailEventList(response);
                break;
            case "https://mobile.accounts.example/api/portfolio-accounting-soa/rest/services/smartBanner/readAppArgs":
                handleReadAppArgs(response);
                break;
            case "https://mobile.accounts.example/api/portfolio-accounting-soa/rest/services/e-statement/consent-for-estatement":
                handleConsentForEstatement(response);
                break;
        }
    }

    private void handlePerformanceConfigData(String response) {

        try {
            // An empty response counts as "performance off", and the chain still continues.
            if (Utility.isValueNullOrEmpty(response)) {
                updateInvestmentPerformanceData(false);
            } else {
                Gson gson = new GsonBuilder().serializeNulls().create();
                PerformanceConfig mPerformanceConfig = gson.fromJson(response, PerformanceConfig.class);
                if (Utility.isStatusSuccess(mPerformanceConfig)) {
                    // Only a flag of exactly 1 turns the feature on; 0, 2 or any other value turns
                    // it off.
                    if (mPerformanceConfig.getPerformanceserviceConfigFlag() == 1) {
                        updateInvestmentPerformanceData(true);
                    } else {
                        updateInvestmentPerformanceData(false);
                    }
                } else {
                    updateInvestmentPerformanceData(false);

                }
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (JsonSyntaxException e) {
            // Unparsable JSON sends the user to the login screen. A NullPointerException is only
            // printed, and the chain stops on this screen.
            e.printStackTrace();
            Utility.navigateToLogin(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns investment performance on only when both the app or firm feature and the server flag
     * allow it, then decides whether the e-statement steps are needed.
     */
    private void updateInvestmentPerformanceData(boolean isInvestmentPerformance) {
        Features feature = AppConfig.getInstance(this).getFeatures();
        // For example, a feature value of true with a server flag of 0 sets
        // IS_INVESTMENT_PERFORMANCE to false.
        if (feature.isShowInvestmentPerformance() && isInvestmentPerformance) {
            Constants.IS_INVESTMENT_PERFORMANCE = true;
        } else {
            Constants.IS_INVESTMENT_PERFORMANCE = false;
        }

        // perform e-statement service only
        // if show profile flag is true
        if (Constants.IS_PROFILE_EDIT) {
            getOptInStatusRemoveExpiredData();
        } else {
            navigateToDashboard();
        }

    }

    /**
     * Applies firm branding when a newer version arrives. Every path, including failures,
     * continues to the performance config call, so branding problems never stop the chain.
     */
    private void handleFirmData(String response) {
        try {
            // An empty body keeps the features already applied from the app configuration.
            if (Utility.isValueNullOrEmpty(response)) {
                getPerformanceConfigData();
            } else {
                Gson gson = new GsonBuilder().serializeNulls().create();
                JSONObject firmObject = new JSONObject(response);
                // When brandingText arrives as a JSON string instead of an object, the response is
                // not mapped to FirmConfig, and only the next step runs.
                if (firmObject.opt("brandingText") instanceof String) {
                    getPerformanceConfigData();
                } else {
                    FirmConfig mFirmConfig = gson.fromJson(response, FirmConfig.class);
                    if (Utility.isStatusSuccess(mFirmConfig)) {
                        // The version and raw response are saved only when both a version and a
                        // branding object are present. The next getFirmData sends this version
                        // back to the server.
                        if (!Utility.isValueNullOrEmpty(mFirmConfig.getVersion()) && mFirmConfig.getBrandingText() != null) {
                            Utility.setSharedPrefStringData(LoadingActivity.this, "key_firm_version", mFirmConfig.getVersion());
                            Utility.setSharedPrefStringData(LoadingActivity.this, "key_firm_data", response);
                            // A second updateFeatures pass with the firm's features, which
                            // replaces the flags set from the app configuration.
                            updateFeatures(mFirmConfig.getBrandingText().getFeatures());
                            updateColors();
                        }
                        getPerformanceConfigData();
                    } else {
                        // On a failed status, the features come from FirmConfig.getInstance
                        // instead. If that data is missing, the resulting exception is caught
                        // below and the chain still moves on.
                        updateFeatures(FirmConfig.getInstance(this).getBrandingText().getFeatures());
                        getPerformanceConfigData();
                    }
                }
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            getPerformanceConfigData();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            getPerformanceConfigData();
        } catch (Exception e) {
            e.printStackTrace();
            getPerformanceConfigData();
        }

    }

    /**
     * Recalculates each static feature flag from the given features together with the account
     * profile. It does nothing if either is null. Each flag is set in both directions, so one pass
     * fully replaces the previous pass.
     */
    private void updateFeatures(Features feature) {
        try {
            if (feature != null && mAccountProfileModel != null) {
                // Needs the held-away preference plus an account or goal that is held away. For
                // example, heldAwayFlag 0 and goalsHeldawayFlag 1 with the preference on gives
                // true.
                if (feature.isShowHeldAwayAccountsPreference() && (mAccountProfileModel.getHeldAwayFlag() == 1 || mAccountProfileModel.getGoalsHeldawayFlag() == 1)) {
                    Constants.IS_HELDAWAY = feature.isShowHeldAwayAccountsPreference();
                } else {
                    Constants.IS_HELDAWAY = false;
                }

                // True when the linked preference is on and at least one of the six linked flags
                // equals 1.
                if (feature.isShowLinkedAccountsPreference() && (mAccountProfileModel.getLinkedFlag() == 1 || mAccountProfileModel.getIraLinkedFlag() == 1 || mAccountProfileModel.getRmdLinkedFlag() == 1 || mAccountProfileModel.getGoalsLinkedFlag() == 1 || mAccountProfileModel.getCaaLinkedFlag() == 1 || mAccountProfileModel.getSblocLinkedFlag() == 1)) {
                    Constants.IS_LINKED = feature.isShowLinkedAccountsPreference();
                } else {
                    Constants.IS_LINKED = false;
                }
                if (feature.isShowIRAAccounts() && (mAccountProfileModel.getIraOwnFlag() == 1 || mAccountProfileModel.getIraLinkedFlag() == 1)) {
                    Constants.IS_IRA = true;
                } else {
                    Constants.IS_IRA = false;
                }
                if (feature.isShowRMDAccounts() && (mAccountProfileModel.getRmdOwnFlag() == 1 || mAccountProfileModel.getRmdLinkedFlag() == 1)) {
                    Constants.IS_RMD = true;
                } else {
                    Constants.IS_RMD = false;
                }
                // Held-away or linked goals count only when their preference is also on. For
                // example, goalsFlag 0, goalsOwnFlag 0 and goalsHeldawayFlag 1 with the held-away
                // preference off gives false, unless goalsLinkedFlag is 1 and the linked
                // preference is on.
                if (feature.isShowGoals() && (mAccountProfileModel.getGoalsFlag() == 1 || mAccountProfileModel.getGoalsOwnFlag() == 1 || (mAccountProfileModel.getGoalsHeldawayFlag() == 1 && feature.isShowHeldAwayAccountsPreference()) || (mAccountProfileModel.getGoalsLinkedFlag() == 1 && feature.isShowLinkedAccountsPreference()))) {
                    Constants.IS_GOALS = true;
                } else {
                    Constants.IS_GOALS = false;
                }
                if (feature.isShowCostLine()) {
                    Constants.IS_SHOWCOSTLINE = true;
                } else {
                    Constants.IS_SHOWCOSTLINE = false;
                }
                if (feature.isShowGainLoss()) {
                    Constants.IS_SHOWGAINLOSS = true;
                } else {
                    Constants.IS_SHOWGAINLOSS = false;
                }

                if (feature.isShowGainLossInAsset()) {
                    Constants.IS_SHOWGAINLOSSINASSET = true;
                } else {
                    Constants.IS_SHOWGAINLOSSINASSET = false;
                }
                if (feature.isShowISAAccounts()) {
                    Constants.IS_ISA = true;
                } else {
                    Constants.IS_ISA = false;
                }
                // The stored linked default is written only while the user has not changed it, so
                // a choice the user saved earlier is never overwritten here.
                if (!Utility.getSharedPrefBooleanData(this, "key_linked_user_changed")) {
                    if (feature.isEnableLinkedAccountsByDefault() && feature.isShowLinkedAccountsPreference() && (mAccountProfileModel.getLinkedFlag() == 1 || mAccountProfileModel.getIraLinkedFlag() == 1 || mAccountProfileModel.getRmdLinkedFlag() == 1 || mAccountProfileModel.getGoalsLinkedFlag() == 1 || mAccountProfileModel.getCaaLinkedFlag() == 1 || mAccountProfileModel.getSblocLinkedFlag() == 1)) {
                        Utility.setSharedPrefBooleanData(this, "key_linked", true);
                    } else {
                        Utility.setSharedPrefBooleanData(this, "key_linked", false);

                    }
                }

                if (feature.isShowHMMIDrillDown()) {
                    Constants.IS_HMMI_DRILLDOWN = true;
                } else {
                    Constants.IS_HMMI_DRILLDOWN = false;
                }

                if (feature.isEnableFirmEmployeeEditProfile()) {
                    Constants.IS_FIRM_USER_EDIT_PROFILE = true;
                } else {
                    Constants.IS_FIRM_USER_EDIT_PROFILE = false;
                }

                // This flag decides in updateInvestmentPerformanceData whether the e-statement
                // calls run at all.
                if (feature.isEnableEditProfile()) {
                    Constants.IS_PROFILE_EDIT = true;
                } else {
                    Constants.IS_PROFILE_EDIT = false;
                }

                if (feature.isShowProfileEmailEdit()) {
                    Constants.IS_EMAIL_EDIT = true;
                } else {
                    Constants.IS_EMAIL_EDIT = false;
                }

                if (feature.isShowStatementDeliveryMethod()) {
                    Constants.IS_STATEMENT_DELIVERY_EDIT = true;
                } else {
                    Constants.IS_STATEMENT_DELIVERY_EDIT = false;
                }

                if (feature.isShowProxyDeliveryMethod()) {
                    Constants.IS_PROXY_EDIT = true;
                } else {
                    Constants.IS_PROXY_EDIT = false;
                }

                if (feature.isShowProspectusDeliveryMethod()) {
                    Constants.IS_PROSPECTUS_EDIT = true;
                } else {
                    Constants.IS_PROSPECTUS_EDIT = false;
                }

                // True when the feature is on and at least one of the four CAA or SBLOC ownership
                // or linked flags equals 1.
                if (feature.isShowCAAandSBLOCAccounts() && (mAccountProfileModel.getCaaOwnFlag() == 1 || mAccountProfileModel.getCaaLinkedFlag() == 1 || mAccountProfileModel.getSblocOwnFlag() == 1 || mAccountProfileModel.getSblocLinkedFlag() == 1)) {
                    Constants.IS_CAA_SBLOC = true;
                } else {
                    Constants.IS_CAA_SBLOC = false;
                }

                if (feature.isShowMaskedAccountNumberInCAAandSBLOC()) {
                    Constants.IS_CAA_SBLOC_MASKED_ACCOUNT_NUMBER = true;
                } else {
                    Constants.IS_CAA_SBLOC_MASKED_ACCOUNT_NUMBER = false;
                }

            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the Volley requests tagged with TAG, so their listeners do not run after the
        // activity is gone.
        D2CApplication.getInstance().cancelPendingRequest(TAG);
    }


    /**
     * Shows a blocking dialog for HTTP 401 with a single OK button, which leads to the login
     * screen.
     */
    private void showUnAuthErrorDialog() {
        try {

            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.app_name);
            alertDialogBuilder.setMessage(R.string.unauth_error);
            alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.dismiss();
                    Utility.navigateToLogin(LoadingActivity.this);
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
            Utility.vibrateWhenAda(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getOptInStatusRemoveExpiredData() {
        try {
            if (Utility.isNetworkAvailable(this)) {
                String url = "https://mobile.accounts.example/api/portfolio-accounting-soa/rest/services/e-statement/opt-in-status-and-remove-expired-electronic-pending";
                Map<String, String> params = new LinkedHashMap<>();
                // Uses the client's entity id set by the entity listener. This step is reached
                // only on the client path.
                params.put("entityId", ApiConstants.ENTITY_ID);

                ServerAsyncTask task = new ServerAsyncTask(this, "POST", url, params, this, false);
                task.execute();
            } else {
                Utility.showDialog(this, R.string.internet_connection);
            }
        } catch (NullPointerException n) {
            n.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides from the opt-in status whether to flag a consent popup, to look at the statement
     * events, or to go straight to the dashboard. Any failure also goes to the dashboard.
     */
    private void handleOptInStatusRemoveExpired(String response) {
        try {
            if (Utility.isValueNullOrEmpty(response)) {
                navigateToDashboard();
            } else {
                Gson gson = new GsonBuilder().serializeNulls().create();
                //call STATEMENT DETAILS
                EStatementOptInStatusWrapper mEStmtOptInWrapper = gson.fromJson(response, EStatementOptInStatusWrapper.class);
                // Both the wrapper's status object and its update result must be present and
                // successful; otherwise the user goes to the dashboard.
                if (mEStmtOptInWrapper.geteStatementOptInStatus() != null && Utility.isUpdateStatusSuccess(mEStmtOptInWrapper.geteStatementOptInStatus().getServiceResult())) {
                    EStatementOptInStatus mEStatementOptInStatus = mEStmtOptInWrapper.geteStatementOptInStatus().getServiceData();
                    // A status such as "PENDING" with firm opt-in true sets the popup flag and
                    // goes to the dashboard. "CONSENTED" falls to the next branch and fetches the
                    // events. "NOT_INITIATED" with firm opt-in false goes to the dashboard.
                    if (!"CONSENTED".equals(mEStatementOptInStatus.getStatus()) && mEStatementOptInStatus.isFirmOptInStatus()) {
                        Utility.setSharedPrefBooleanData(LoadingActivity.this, "key_show_popup_for_desktop_user", true);
                        navigateToDashboard();
                    } else if (!"NOT_INITIATED".equals(mEStatementOptInStatus.getStatus())) {
                        getStatementDetailEventList();
                    } else {

                        navigateToDashboard();
                    }
                } else {
                    navigateToDashboard();
                }
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            navigateToDashboard();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            navigateToDashboard();
        } catch (Exception e) {
            e.printStackTrace();
            navigateToDashboard();
        }
    }

    private void getStatementDetailEventList() {
        try {
            if (Utility.isNetworkAvailable(this)) {
                String url = "https://mobile.accounts.example/api/portfolio-accounting-soa/rest/services/e-statement/statement-detail-event-list";
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                params.put("entityId", ApiConstants.ENTITY_ID);

                ServerAsyncTask task = new ServerAsyncTask(this, "POST", url, params, this, false);
                task.execute();
            } else {
                Utility.showDialog(this, R.string.internet_connection);
            }
        } catch (NullPointerException n) {
            n.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks through the statement events for a pending consent. If one is found, the chain
     * continues to readAppArgs; otherwise it goes to the dashboard.
     */
    private void handleStatementDetailEventList(String response) {
        try {
            if (Utility.isValueNullOrEmpty(response)) {
                navigateToDashboard();
            } else {
                Gson gson = new GsonBuilder().serializeNulls().create();
                StatemenDetailstEventListWrapper mStatemenDetailstEventListWrapper = gson.fromJson(response, StatemenDetailstEventListWrapper.class);
                // Each level of the wrapper is checked for null before going deeper, and the list
                // is read only when all levels are present and the update status succeeded.
                if (mStatemenDetailstEventListWrapper.getStatemenDetailstEventList() != null && Utility.isUpdateStatusSuccess(mStatemenDetailstEventListWrapper.getStatemenDetailstEventList().getServiceResult()) && mStatemenDetailstEventListWrapper.getStatemenDetailstEventList().getStmtDetailsEventDataList() != null && mStatemenDetailstEventListWrapper.getStatemenDetailstEventList().getStmtDetailsEventDataList().getStatementDetailEventDataList() != null) {
                    // The cast expects the list to be an ArrayList; any other List type throws
                    // here and is caught below.
                    ArrayList<StatementDetailsEventData> mDetailEventDataList = (ArrayList<StatementDetailsEventData>) mStatemenDetailstEventListWrapper.getStatemenDetailstEventList().getStmtDetailsEventDataList().getStatementDetailEventDataList();
                    if (mDetailEventDataList.size() > 0) {
                        boolean isConsentPending = false;
                        // Stops at the first event with consent pending. For example, with events
                        // [false, true, false] the loop ends at the second one.
                        for (int i = 0; i < mDetailEventDataList.size(); i++) {
                            StatementDetailsEventData data = mDetailEventDataList.get(i);
                            if (data.isConsentPending()) {
                                isConsentPending = true;
                                break;
                            }
                        }
                        if (isConsentPending) {
                            //Call read AppArgs API
                            readAppArgs();

                        } else {

                            navigateToDashboard();

                        }
                    } else {

                        navigateToDashboard();

                    }
                } else {

                    navigateToDashboard();

                }
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            Utility.navigateToLogin(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void readAppArgs() {
        try {
            if (Utility.isNetworkAvailable(this)) {
                String url = "https://mobile.accounts.example/api/portfolio-accounting-soa/rest/services/smartBanner/readAppArgs";
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                // The saved user name is passed through Utility.encryptUtf before it is sent,
                // together with the firm id set in the profile step.
                params.put("userId", Utility.encryptUtf(Utility.getSharedPrefStringData(this, "savedUserInPrefs")));
                params.put("firmId", "" + Constants.FIRM_ID);

                ServerAsyncTask task = new ServerAsyncTask(this, "POST", url, params, this, false);
                task.execute();
            } else {
                Utility.showDialog(this, R.string.internet_connection);
            }
        } catch (NullPointerException n) {
            n.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleReadAppArgs(String response) {
        try {
            if (Utility.isValueNullOrEmpty(response)) {

                navigateToDashboard();

            } else {
                Gson gson = new GsonBuilder().serializeNulls().create();
                ReadAppArgsModel mReadAppArgsModel = gson.fromJson(response, ReadAppArgsModel.class);
                // Continues to the consent update only when the status is a success and
                // consentEstatement is not empty; otherwise it goes to the dashboard.
                if (Utility.isStatusSuccess(mReadAppArgsModel) && !Utility.isValueNullOrEmpty(mReadAppArgsModel.getConsentEstatement())) {
                    //call Consent For EStatement and display the profile
                    updateConsentForEstatement();
                } else {
                    navigateToDashboard();

                }
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void updateConsentForEstatement() {
        try {
            if (Utility.isNetworkAvailable(this)) {
                String url = "https://mobile.accounts.example/api/portfolio-accounting-soa/rest/services/e-statement/consent-for-estatement";
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                params.put("entityId", ApiConstants.ENTITY_ID);
                // Always sends consent as the string "true", because "" + true gives "true".
                boolean isConsent = true;
                params.put("consent", "" + isConsent);
                ServerAsyncTask task = new ServerAsyncTask(this, "POST", url, params, this, false);
                task.execute();
            } else {
                Utility.showDialog(this, R.string.internet_connection);
            }
        } catch (NullPointerException n) {
            n.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void handleConsentForEstatement(String response) {
        try {
            // An empty response goes to the dashboard without setting the profile flag.
            if (Utility.isValueNullOrEmpty(response)) {
                navigateToDashboard();
            } else {
                Gson gson = new GsonBuilder().serializeNulls().create();

                ServiceResultWrapper mConsentForEstatementModel = gson.fromJson(response, ServiceResultWrapper.class);
                // Success saves key_show_profile before navigating; a failed status navigates
                // without it. Exceptions are only printed and do not navigate.
                if (Utility.isUpdateStatusSuccess((mConsentForEstatementModel.getServiceResult()))) {
                    Utility.setSharedPrefBooleanData(LoadingActivity.this, "key_show_profile", true);
                    navigateToDashboard();
                } else {
                    navigateToDashboard();
                }
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        com.syletix.apm.common.android.adk.Callback.onPause(this);
        super.onPause();
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        com.syletix.apm.common.android.adk.Callback.onPostCreate(this);
        super.onPostCreate(bundle);
    }

    @Override
    public void onPostResume() {
        com.syletix.apm.common.android.adk.Callback.onPostResume(this);
        super.onPostResume();
    }

    @Override
    public void onRestart() {
        com.syletix.apm.common.android.adk.Callback.onRestart(this);
        super.onRestart();
    }

    @Override
    public void onResume() {
        com.syletix.apm.common.android.adk.Callback.onResume(this);
        super.onResume();
    }

    @Override
    public void onStart() {
        com.syletix.apm.common.android.adk.Callback.onStart(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        com.syletix.apm.common.android.adk.Callback.onStop(this);
        super.onStop();
    }

}
