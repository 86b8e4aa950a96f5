/*
 * Lets the user pick a client from a searchable list, then loads that client's settings through a
 * chain of server calls before opening the dashboard. Each response handler starts the next
 * request: firm list, client list, and, once a row is tapped, account profile, firm branding and
 * the performance flag. When profile editing is on for both the app and firm employees, the chain
 * continues with e-statement opt-in status, the statement event list, app arguments and consent.
 * Most requests go through ServerAsyncTask and return in onComplete, which routes them by request
 * URL; the account profile uses a Volley StringRequest with its own listeners. Steps share state
 * through static fields in Constants and ApiConstants, shared preferences and
 * mAccountProfileModel, so each later call relies on earlier steps having set ENTITY_ID, FIRM_ID
 * and the feature flags.
 */
package com.lanvavel.swp.d2caccounts.loading;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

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
import com.lanvavel.swp.d2caccounts.model.ClientDetails;
import com.lanvavel.swp.d2caccounts.model.ClientListModel;
import com.lanvavel.swp.d2caccounts.model.EStatementOptInStatus;
import com.lanvavel.swp.d2caccounts.model.EStatementOptInStatusWrapper;
import com.lanvavel.swp.d2caccounts.model.Features;
import com.lanvavel.swp.d2caccounts.model.FirmConfig;
import com.lanvavel.swp.d2caccounts.model.FirmModel;
import com.lanvavel.swp.d2caccounts.model.OboFirmList;
import com.lanvavel.swp.d2caccounts.model.PerformanceConfig;
import com.lanvavel.swp.d2caccounts.model.ReadAppArgsModel;
import com.lanvavel.swp.d2caccounts.model.ServiceResultWrapper;
import com.lanvavel.swp.d2caccounts.model.StatemenDetailstEventListWrapper;
import com.lanvavel.swp.d2caccounts.model.StatementDetailsEventData;
import com.lanvavel.swp.d2caccounts.utils.ApiConstants;
import com.lanvavel.swp.d2caccounts.utils.Constants;
import com.lanvavel.swp.d2caccounts.utils.ProgressSpinner;
import com.lanvavel.swp.d2caccounts.utils.ServerAsyncTask;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the adapter's listener for row taps and as the IAsyncCaller for ServerAsyncTask
 * results; both roles are handed over as this when the adapter and tasks are built.
 */
public class OboActivity extends AppCompatActivity implements OboUsersListAdapter.OboAdapterListener, IAsyncCaller {

    /**
     * Holds the last search text. Because it is static it outlives this instance, and
     * setDataToAdapter reapplies it to each newly built adapter.
     */
    public static String mQuery = null;
    private static final String TAG = OboActivity.class.getSimpleName();
    private RecyclerView mRecyclerview_obo;
    private SearchView mSearchView;
    /**
     * Stays null until a non-empty client list arrives, so searches typed before then filter
     * nothing.
     */
    private OboUsersListAdapter mOboUsersListAdapter;
    private ProgressSpinner mProgress;
    /**
     * Set by the account profile response and read by updateFeatures, which does nothing while
     * this is still null.
     */
    private AccountProfile mAccountProfileModel;
    /**
     * Built lazily by getResources and then reused for the life of the activity.
     */
    private Res res;
    /**
     * Lets callers start this screen without naming the class in their own Intent.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, OboActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The monitoring callback runs before super on each lifecycle override in this class.
        com.syletix.apm.common.android.adk.Callback.onCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obo);
        initUi();
        // Starts the request chain as soon as the views exist; every later step is driven by
        // responses.
        getOboFirmList();
    }

    private void initUi() {
        TextView appTitle = (TextView) findViewById(R.id.app_bar_title);
        mSearchView = (SearchView) findViewById(R.id.searchView);
        mProgress = (ProgressSpinner) findViewById(R.id.progress);
        mRecyclerview_obo = (RecyclerView) findViewById(R.id.recyclerview_obo);
        // A RecyclerView lays out no rows without a layout manager, so this must be set before the
        // adapter is attached.
        mRecyclerview_obo.setLayoutManager(new LinearLayoutManager(this));
        appTitle.setText(AppConfig.getInstance(this).getName());
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Hides the keyboard on submit; the list is already filtered as the text changes,
                // so submit only logs the search.
                mSearchView.clearFocus();
                D2CApplication.getInstance().sendUserAction(getString(R.string.obo_user_searched_with,query));
                // Returning false leaves the SearchView to run its default submit action.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Saves the text before filtering so a list that arrives later can still be
                // filtered with it.
                mQuery = query;
                loadData(query);
                return false;
            }
        });
    }

    /**
     * Clears the stored selected client name so a new search does not keep an earlier choice.
     */
    private void clearSelectedData() {
        Utility.clearSharedPrefStringData(this, "key_obo_selected_user_name");
    }

    /**
     * Asks for the firms tied to the entity id stored under key_obo_entity_id; the reply goes to
     * handleOboFirmListData.
     */
    private void getOboFirmList() {
        try {
            if (Utility.isNetworkAvailable(this)) {
                Map<String, String> parameters = new LinkedHashMap<>();
                // Parameter order follows insertion order because a LinkedHashMap is used.
                parameters.put("entityId", Utility.getSharedPrefStringData(this, "key_obo_entity_id"));
                new ServerAsyncTask(this, "POST", "https://mobile.accounts.example/api/portfolio-accounting-soa/rest/services/entity/oboFirmList",
                        parameters, this,true).execute();
            } else {
                // Without a network the chain stops here and only a dialog is shown.
                Utility.showDialog(this, R.string.internet_connection);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests all clients for the entity, narrowed to a single firm only when exactly one firm
     * came back.
     */
    private void getClientList(List<FirmModel> firms) {
        try {
            if (Utility.isNetworkAvailable(this)) {
                Map<String, String> parameters = new LinkedHashMap<>();
                parameters.put("entityId", Utility.getSharedPrefStringData(this, "key_obo_entity_id"));
                parameters.put("searchType", "Client User ID");
                // For example, one firm with id 42 sends firmId "42" and firmAll "0"; a null list
                // or two firms send firmAll "1" and no firmId.
                if(firms!=null && firms.size()==1){
                    parameters.put("firmId", "" + firms.get(0).getFirmId());
                    parameters.put("firmAll", "0");
                }else{
                    parameters.put("firmAll", "1");
                }
                new ServerAsyncTask(this, "POST", "https://mobile.accounts.example/api/portfolio-accounting-soa/rest/services/entity/clientList",
                        parameters, this,true).execute();
            } else {
                Utility.showDialog(this, R.string.internet_connection);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Routes each ServerAsyncTask result by the URL it was requested with, so every URL here must
     * match the one its request used character for character, or the response is silently ignored
     * by the default case.
     */
    @Override
    public void onComplete(String requestUrl, String response) {
        switch (requestUrl) {
            case "https://mobile.accounts.example/api/portfolio-accounting-soa/rest/services/entity/oboFirmList":
                handleOboFirmListData(response);
                break;
            case "https://mobile.accounts.example/api/portfolio-accounting-soa/rest/services/entity/clientList":
                handleClientListData(response);
                break;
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
            default:
                break;
        }
    }

    /**
     * Parses the firm list and then always asks for clients, passing null when parsing fails or
     * the status is not success.
     */
    private void handleOboFirmListData(String response) {
        List<FirmModel> firms=null;
        try {
            Gson gson = new GsonBuilder().serializeNulls().create();
            OboFirmList oboFirmList = gson.fromJson(response, OboFirmList.class);
            if (Utility.isStatusSuccess(oboFirmList)) {
                firms = oboFirmList.getFirms();
            } else {
                firms = null;
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Running this in finally means a bad or failed firm reply still loads the client
            // list, just across all firms.
            getClientList(firms);
        }
    }

    /**
     * Builds the client list from the reply, keeping only clients with a user id; on a failed
     * status it shows the no-client dialog and a toast.
     */
    private void handleClientListData(String response) {
        try {
            Gson gson = new GsonBuilder().serializeNulls().create();
            ClientListModel clientListModel = gson.fromJson(response, ClientListModel.class);
            if (Utility.isStatusSuccess(clientListModel)) {
                List<ClientDetails> clientDetailsList = clientListModel.getClientDetailsList();
                if (clientDetailsList != null && clientDetailsList.size() > 0) {
                    // Entries are set to null during the pass and removed together afterwards, so
                    // indexes do not shift while the loop runs. For example, [A with id "u1", B
                    // with id "", C with a null id] becomes [A, null, null] and then [A].
                    int listSize = clientDetailsList.size();
                    // Drop clients without a user id
                    for (int i = 0; i < listSize; i++) {
                        ClientDetails clientDetails = clientDetailsList.get(i);
                        if (Utility.isValueNullOrEmpty(clientDetails.getClientUserId())) {
                            clientDetailsList.set(i, null);
                        }
                    }
                    clientDetailsList.removeAll(Collections.singleton(null));
                    setDataToAdapter(clientDetailsList);
                } else {
                    // An empty or null list still goes through setDataToAdapter, which shows the
                    // no-client dialog.
                    setDataToAdapter(clientDetailsList);
                }
            } else {
                showUnAuthErrorDialog(R.string.obo_user_no_client_message);
                // A no-data status gets a fixed message; any other failure shows the server's
                // error text.
                if (Utility.isStatusNoData(clientListModel)) {
                    Utility.showToastMessage(this,R.string.obo_user_search_error);
                }else{
                    Utility.showToastMessage(this,clientListModel.getErrorText());
                }
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            // A reply that is not valid JSON sends the user back to login.
            Utility.navigateToLogin(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The spinner is shown only around the Volley account profile request.
     */
    private void updateProgress(boolean status) {
        if (status) {
            mProgress.setVisibility(View.VISIBLE);
        } else {
            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Called on every text change; filtering is skipped until the adapter exists.
     */
    private void loadData(String query) {
        try {
            clearSelectedData();
            if (mOboUsersListAdapter != null) {
                mOboUsersListAdapter.getFilter().filter(query);
            }

        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new adapter replaces any earlier one, and a saved query is put back into the search box
     * without submitting it and then used to filter the rows.
     */
    private void setDataToAdapter(List<ClientDetails> userDetailsList) {
        if (userDetailsList != null && userDetailsList.size() > 0) {
            mOboUsersListAdapter = new OboUsersListAdapter(this, userDetailsList, this);
            mRecyclerview_obo.setAdapter(mOboUsersListAdapter);
            if (mQuery != null) {
                mSearchView.setQuery(mQuery, false);
                mOboUsersListAdapter.getFilter().filter(mQuery);
            }
        } else {
            // An empty list sends the user to login through the dialog, since no client can be
            // chosen.
            showUnAuthErrorDialog(R.string.obo_user_no_client_message);
        }
    }

    private void updateWithNoData() {

    }

    /**
     * Runs when a row is tapped: stores the chosen client's name and entity id, makes that id the
     * global ENTITY_ID and starts loading that client's account profile.
     */
    @Override
    public void onOboSelectedUser(ClientDetails clientUser) {
        D2CApplication d2CApplication = D2CApplication.getInstance();
        // Earlier selection data is cleared first so nothing from a previous client carries over.
        d2CApplication.clearUserSelectionData();
        d2CApplication.sendUserAction(getString(R.string.obo_user_selected, clientUser.getClientName()));
        Utility.setSharedPrefStringData(this, "key_obo_selected_user_name", clientUser.getClientName());
        Utility.setSharedPrefStringData(this, "key_entity_id", "" + clientUser.getClientEntityId());
        // Reads the id back from preferences so the global matches the stored string; for example,
        // entity id 1234 becomes "1234" in both places.
        ApiConstants.ENTITY_ID = Utility.getSharedPrefStringData(this, "key_entity_id");
        d2CApplication.sendUserAction(getString(R.string.logged_in_user_obo, Utility.getSharedPrefStringData(this, "savedUserInPrefs"), clientUser.getClientUserId()));
        getAccountProfileData();

    }

    /**
     * Sends a GET through the Volley queue for the current ENTITY_ID's account profile, asking
     * only for the listed fields; results go to the two listeners below.
     */
    private void getAccountProfileData() {
        try {
            if (Utility.isNetworkAvailable(this)) {
                LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
                parameters.put("isSiteTradingflag", "0");
                parameters.put("fields", "currencyCode,goalsFlag,firmId,iraOwnFlag,rmdOwnFlag,iraLinkedFlag,rmdLinkedFlag,linkedFlag,heldAwayFlag,poId,goalsOwnFlag,goalsHeldawayFlag,goalsLinkedFlag,caaOwnFlag,caaLinkedFlag,sblocOwnFlag,sblocLinkedFlag");
                // ENTITY_ID must already be set by onOboSelectedUser, since it forms part of the
                // path.
                String url = String.format("https://mobile.accounts.example/api/portfolio-accounting-soa/rest/services/entity/%s/accountprofiles", ApiConstants.ENTITY_ID);


                StringRequest accountProfileRequest = new StringRequest(Request.Method.GET, ApiConstants.getURLWithParameters(url, parameters), accountProfileResponseListener, accountProfileErrorListener) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return Utility.getHeaders(OboActivity.this);
                    }
                };

                D2CApplication.getInstance().addToRequestQueue(accountProfileRequest, TAG);
                // The spinner is shown after queueing and hidden by both listeners.
                updateProgress(true);
            } else {
                Utility.showDialog(this, R.string.internet_connection);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * On success, stores currency, firm id and poId in Constants, applies the app's feature flags
     * against the profile, then asks for firm branding.
     */
    private Response.Listener<String> accountProfileResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                Gson gson = new GsonBuilder().serializeNulls().create();
                // Assigned before updateFeatures runs because updateFeatures checks these profile
                // flags.
                mAccountProfileModel = gson.fromJson(response, AccountProfile.class);
                if (Utility.isStatusSuccess(mAccountProfileModel)) {
                    Constants.USD_BASE_CURRENCY = mAccountProfileModel.getCurrencyCode();
                    Constants.FIRM_ID = mAccountProfileModel.getFirmId();
                    Constants.PO_ID = mAccountProfileModel.getPoId();

                    AppConfig appConfig = AppConfig.getInstance(OboActivity.this);
                    Features features = appConfig.getFeatures();
                    updateFeatures(features);
                    // FIRM_ID set above is also used later by the performance and app-argument
                    // requests.
                    getFirmData(Constants.FIRM_ID);

                } else {
                    Utility.showToastMessage(OboActivity.this, mAccountProfileModel.getErrorText());
                }

            } catch (JsonSyntaxException e) {
                // Parse errors and any other failure show the retry dialog, which reruns the
                // profile request.
                showErrorDialog();
                e.printStackTrace();
            } catch (Exception e) {
                showErrorDialog();
                e.printStackTrace();
            } finally {
                // Hides the spinner on every path, including failures.
                updateProgress(false);
            }
        }
    };

    /**
     * A 401 reply leads to the login dialog; any other error, including one with no network
     * response, gets the retry dialog.
     */
    private Response.ErrorListener accountProfileErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            updateProgress(false);
            if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                showUnAuthErrorDialog(R.string.unauth_error);
            } else {
                showErrorDialog();
            }
        }
    };

    /**
     * Asks for firm branding, sending the version saved from the last successful branding reply,
     * or an empty string when none is stored.
     */
    private void getFirmData(int firmId) {
        try {
            if (Utility.isNetworkAvailable(this)) {
                String version = Utility.getSharedPrefStringData(this, "key_firm_version");
                Map<String, String> parameters = new LinkedHashMap<>();
                parameters.put("firmID", "" + firmId);
                if (Utility.isValueNullOrEmpty(version)) {
                    version = "";
                }
                parameters.put("version", version);
                parameters.put("isSiteTradingflag", "0");
                new ServerAsyncTask(this, "POST", "https://mobile.accounts.example/api/portfolio-accounting-soa/rest/services/firmbranding",
                        parameters, this,true).execute();
            } else {
                Utility.showDialog(this, R.string.internet_connection);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Applies firm branding when the reply carries a newer config, then always continues with
     * getPerformanceConfigData, including on empty replies and every exception.
     */
    private void handleFirmData(String response) {
        try {
            if (Utility.isValueNullOrEmpty(response)) {
                getPerformanceConfigData();
            } else {
                Gson gson = new GsonBuilder().serializeNulls().create();
                // When brandingText comes back as a JSON string rather than an object, the reply
                // is not parsed into FirmConfig and the flow moves on.
                Object json = new JSONObject(response).opt("brandingText");
                if (json instanceof String) {
                    getPerformanceConfigData();
                } else {
                    FirmConfig model = gson.fromJson(response, FirmConfig.class);
                    if (Utility.isStatusSuccess(model)) {
                        // Branding is stored and applied only when the reply has both a version
                        // and branding text; the saved version is sent on the next getFirmData
                        // call.
                        if (!Utility.isValueNullOrEmpty(model.getVersion()) && model.getBrandingText() != null) {
                            Utility.setSharedPrefStringData(this, "key_firm_version", model.getVersion());
                            Utility.setSharedPrefStringData(this, "key_firm_data", response);
                            // Firm features overwrite the flags already set from the app config in
                            // the profile listener.
                            updateFeatures(model.getBrandingText().getFeatures());
                            updateColors();
                        }
                        getPerformanceConfigData();
                    } else {
                        // On a failed status, features come from FirmConfig.getInstance instead of
                        // from this reply.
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
     * Turns feature switches and the profile's account flags into the global Constants flags used
     * by later screens. Several flags need both the feature on and at least one matching profile
     * flag equal to 1.
     */
    private void updateFeatures(Features features) {
        try {
            if (features != null && mAccountProfileModel != null) {
                // For example, held-away shown, heldAwayFlag 0 and goalsHeldawayFlag 1 gives
                // IS_HELDAWAY true; with the feature off it is false whatever the flags.
                if (features.isShowHeldAwayAccountsPreference() && (mAccountProfileModel.getHeldAwayFlag() == 1 || mAccountProfileModel.getGoalsHeldawayFlag() == 1)) {
                    Constants.IS_HELDAWAY = features.isShowHeldAwayAccountsPreference();
                } else {
                    Constants.IS_HELDAWAY = false;
                }
                if (features.isShowLinkedAccountsPreference() && (mAccountProfileModel.getLinkedFlag() == 1 || mAccountProfileModel.getIraLinkedFlag() == 1 || mAccountProfileModel.getRmdLinkedFlag() == 1 || mAccountProfileModel.getGoalsLinkedFlag() == 1 || mAccountProfileModel.getCaaLinkedFlag()==1 || mAccountProfileModel.getSblocLinkedFlag()==1)) {
                    Constants.IS_LINKED = features.isShowLinkedAccountsPreference();
                } else {
                    Constants.IS_LINKED = false;
                }
                if (features.isShowIRAAccounts() && (mAccountProfileModel.getIraOwnFlag() == 1 || mAccountProfileModel.getIraLinkedFlag() == 1)) {
                    Constants.IS_IRA = true;
                } else {
                    Constants.IS_IRA = false;
                }
                if (features.isShowRMDAccounts() && (mAccountProfileModel.getRmdOwnFlag() == 1 || mAccountProfileModel.getRmdLinkedFlag() == 1)) {
                    Constants.IS_RMD = true;
                } else {
                    Constants.IS_RMD = false;
                }
                // Held-away and linked goals count only when their matching feature is on. For
                // example, showGoals on, goalsFlag 0, goalsOwnFlag 0, goalsHeldawayFlag 1 but
                // held-away off gives IS_GOALS false.
                if (features.isShowGoals() && ((mAccountProfileModel.getGoalsFlag() == 1) || (mAccountProfileModel.getGoalsOwnFlag() == 1) || (mAccountProfileModel.getGoalsHeldawayFlag() == 1 && features.isShowHeldAwayAccountsPreference()) || (mAccountProfileModel.getGoalsLinkedFlag() == 1 && features.isShowLinkedAccountsPreference()))) {
                    Constants.IS_GOALS = true;
                } else {
                    Constants.IS_GOALS = false;
                }
                if (features.isShowCostLine()) {
                    Constants.IS_SHOWCOSTLINE = true;
                } else {
                    Constants.IS_SHOWCOSTLINE = false;
                }
                if (features.isShowGainLoss()) {
                    Constants.IS_SHOWGAINLOSS = true;
                } else {
                    Constants.IS_SHOWGAINLOSS = false;
                }
                if (features.isShowGainLossInAsset()) {
                    Constants.IS_SHOWGAINLOSSINASSET = true;
                } else {
                    Constants.IS_SHOWGAINLOSSINASSET = false;
                }
                if (features.isShowISAAccounts()) {
                    Constants.IS_ISA = true;
                } else {
                    Constants.IS_ISA = false;
                }
                // The linked default is written only while key_linked_user_changed is false, so a
                // choice the user has made is not replaced.
                if (!Utility.getSharedPrefBooleanData(this, "key_linked_user_changed")) {
                    if (features.isEnableLinkedAccountsByDefault() && features.isShowLinkedAccountsPreference() && (mAccountProfileModel.getLinkedFlag() == 1 || mAccountProfileModel.getIraLinkedFlag() == 1 || mAccountProfileModel.getRmdLinkedFlag() == 1 || mAccountProfileModel.getGoalsLinkedFlag() == 1 || mAccountProfileModel.getCaaLinkedFlag()==1 || mAccountProfileModel.getSblocLinkedFlag()==1)) {
                        Utility.setSharedPrefBooleanData(this, "key_linked", true);
                    } else {
                        Utility.setSharedPrefBooleanData(this, "key_linked", false);
                    }
                }
                if (features.isShowHMMIDrillDown()) {
                    Constants.IS_HMMI_DRILLDOWN = true;
                } else {
                    Constants.IS_HMMI_DRILLDOWN = false;
                }
                if (features.isEnableFirmEmployeeEditProfile()) {
                    Constants.IS_FIRM_USER_EDIT_PROFILE = true;
                } else {
                    Constants.IS_FIRM_USER_EDIT_PROFILE = false;
                }
                // IS_PROFILE_EDIT and IS_FIRM_USER_EDIT_PROFILE together later decide whether the
                // e-statement steps run.
                if (features.isEnableEditProfile()) {
                    Constants.IS_PROFILE_EDIT = true;
                } else {
                    Constants.IS_PROFILE_EDIT = false;
                }
                if (features.isShowProfileEmailEdit()) {
                    Constants.IS_EMAIL_EDIT = true;
                } else {
                    Constants.IS_EMAIL_EDIT = false;
                }
                if (features.isShowStatementDeliveryMethod()) {
                    Constants.IS_STATEMENT_DELIVERY_EDIT = true;
                } else {
                    Constants.IS_STATEMENT_DELIVERY_EDIT = false;
                }
                if (features.isShowProxyDeliveryMethod()) {
                    Constants.IS_PROXY_EDIT = true;
                } else {
                    Constants.IS_PROXY_EDIT = false;
                }
                if (features.isShowProspectusDeliveryMethod()) {
                    Constants.IS_PROSPECTUS_EDIT = true;
                } else {
                    Constants.IS_PROSPECTUS_EDIT = false;
                }
                if (features.isShowCAAandSBLOCAccounts() && (mAccountProfileModel.getCaaOwnFlag() == 1 || mAccountProfileModel.getCaaLinkedFlag() == 1 || mAccountProfileModel.getSblocOwnFlag() == 1 || mAccountProfileModel.getSblocLinkedFlag() == 1)) {
                    Constants.IS_CAA_SBLOC = true;
                } else {
                    Constants.IS_CAA_SBLOC = false;
                }
                if (features.isShowMaskedAccountNumberInCAAandSBLOC()) {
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

    /**
     * Method to update UI colors based on branding config
     */
    private void updateColors() {
        // Calls getResources, which hands back the Res wrapper from the override below, and
        // refreshes it with a fresh Configuration.
        Resources resources = getResources();
        Configuration configuration = new Configuration();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * @return get Resources object
     */
    @Override
    public Resources getResources() {
        // Wraps the base Resources once; every later call, including from updateColors, returns
        // the same wrapper.
        if (res == null) {
            res = new Res(super.getResources(), this);
        }
        return res;
    }

    /**
     * Asks whether the performance service is on for the firm in Constants.FIRM_ID, so it must run
     * after the profile reply has set that id.
     */
    private void getPerformanceConfigData() {
        try {
            if (Utility.isNetworkAvailable(this)) {
                Map<String, String> parameterMap = new LinkedHashMap<>();
                parameterMap.put("firmId", "" + Constants.FIRM_ID);
                new ServerAsyncTask(this, "POST", "https://mobile.accounts.example/api/portfolio-accounting-soa/rest/services/user/performanceServiceConfigFlag",
                        parameterMap, this,true).execute();
            } else {
                Utility.showDialog(this, R.string.internet_connection);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the performance flag; an empty reply, a failed status or any flag other than 1 counts
     * as off.
     */
    private void handlePerformanceConfigData(String response) {
        try {
            if (Utility.isValueNullOrEmpty(response)) {
                updateInvestmentPerformanceData(false);
            } else {
                Gson gson = new GsonBuilder().serializeNulls().create();
                PerformanceConfig performanceModel = gson.fromJson(response, PerformanceConfig.class);
                if (Utility.isStatusSuccess(performanceModel)) {
                    if (performanceModel.getPerformanceserviceConfigFlag() == 1) {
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
            e.printStackTrace();
            // Invalid JSON sends the user to login rather than on to the dashboard.
            Utility.navigateToLogin(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * IS_INVESTMENT_PERFORMANCE is true only when both the app feature and the server flag are on;
     * then either the e-statement checks start or the dashboard opens.
     */
    private void updateInvestmentPerformanceData(boolean isPerformanceServiceFlag) {
        Features features = AppConfig.getInstance(this).getFeatures();
        if (features.isShowInvestmentPerformance() && isPerformanceServiceFlag) {
            Constants.IS_INVESTMENT_PERFORMANCE = true;
        } else {
            Constants.IS_INVESTMENT_PERFORMANCE = false;
        }
        // Both edit flags come from updateFeatures, so this depends on that having run for the
        // current profile.
        if (Constants.IS_PROFILE_EDIT && Constants.IS_FIRM_USER_EDIT_PROFILE) {
            getOptInStatusRemoveExpiredData();
        } else {
            navigateToDashboard();
        }
    }

    /**
     * Starts the dashboard without finishing this screen.
     */
    private void navigateToDashboard() {
        Intent intent = DashboardActivity.createIntent(this);
        startActivity(intent);
    }

    /**
     * Offers retry, which repeats the account profile request, or cancel, which closes this
     * screen; outside touches and back cannot dismiss it.
     */
    private void showErrorDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.data_error);
            builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    getAccountProfileData();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
            Utility.vibrateWhenAda(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has a single OK button that leads to login; the dialog cannot be cancelled.
     */
    private void showUnAuthErrorDialog(int errorMessageId) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_name);
            builder.setMessage(errorMessageId);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Utility.navigateToLogin(OboActivity.this);
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
            Utility.vibrateWhenAda(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch on the screen takes focus from the search box before normal dispatch, which
        // hides the keyboard.
        mSearchView.clearFocus();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Asks for the current client's e-statement opt-in status using ENTITY_ID; the reply goes to
     * handleOptInStatusRemoveExpired.
     */
    private void getOptInStatusRemoveExpiredData() {
        try {
            if (Utility.isNetworkAvailable(this)) {
                Map<String, String> parameters = new LinkedHashMap<>();
                parameters.put("entityId", ApiConstants.ENTITY_ID);
                new ServerAsyncTask(this, "POST", "https://mobile.accounts.example/api/portfolio-accounting-soa/rest/services/e-statement/opt-in-status-and-remove-expired-electronic-pending",
                        parameters, this,true).execute();
            } else {
                Utility.showDialog(this, R.string.internet_connection);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the next step from the opt-in status; every exception and every failed or empty reply
     * ends at the dashboard.
     */
    private void handleOptInStatusRemoveExpired(String response) {
        try {
            if (Utility.isValueNullOrEmpty(response)) {
                navigateToDashboard();
            } else {
                Gson gson = new GsonBuilder().serializeNulls().create();
                EStatementOptInStatusWrapper eStatementOptInStatusWrapper = gson.fromJson(response, EStatementOptInStatusWrapper.class);
                if (eStatementOptInStatusWrapper.geteStatementOptInStatus() != null && Utility.isUpdateStatusSuccess(eStatementOptInStatusWrapper.geteStatementOptInStatus().getServiceResult())) {
                    EStatementOptInStatus eStatementOptInStatus = eStatementOptInStatusWrapper.geteStatementOptInStatus().getServiceData();
                    // A status other than CONSENTED with firm opt-in on sets the desktop popup
                    // flag. Otherwise any status except NOT_INITIATED goes on to the event list;
                    // for example, CONSENTED fetches events, while NOT_INITIATED with firm opt-in
                    // off opens the dashboard.
                    if (!"CONSENTED".equals(eStatementOptInStatus.getStatus()) && eStatementOptInStatus.isFirmOptInStatus()) {
                        Utility.setSharedPrefBooleanData(this, "key_show_popup_for_desktop_user", true);
                        navigateToDashboard();
                    } else {
                        if (!"NOT_INITIATED".equals(eStatementOptInStatus.getStatus())) {
                            getStatementDetailEventList();
                        } else {
                            navigateToDashboard();
                        }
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

    /**
     * Asks for the statement event list for ENTITY_ID; the reply goes to
     * handleStatementDetailEventList.
     */
    private void getStatementDetailEventList() {
        try {
            if (Utility.isNetworkAvailable(this)) {
                LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
                parameters.put("entityId", ApiConstants.ENTITY_ID);
                new ServerAsyncTask(this, "POST", "https://mobile.accounts.example/api/portfolio-accounting-soa/rest/services/e-statement/statement-detail-event-list",
                        parameters, this,true).execute();
            } else {
                Utility.showDialog(this, R.string.internet_connection);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks whether any statement event still has a consent pending and, if so, reads app
     * arguments; otherwise it opens the dashboard.
     */
    private void handleStatementDetailEventList(String response) {
        try {
            if (Utility.isValueNullOrEmpty(response)) {
                navigateToDashboard();
            } else {
                Gson gson = new GsonBuilder().serializeNulls().create();
                StatemenDetailstEventListWrapper statemenDetailstEventListWrapper = gson.fromJson(response, StatemenDetailstEventListWrapper.class);
                // Each level of the nested reply is null-checked before the list is read.
                if (statemenDetailstEventListWrapper.getStatemenDetailstEventList() != null && Utility.isUpdateStatusSuccess(statemenDetailstEventListWrapper.getStatemenDetailstEventList().getServiceResult()) && statemenDetailstEventListWrapper.getStatemenDetailstEventList().getStmtDetailsEventDataList() != null && statemenDetailstEventListWrapper.getStatemenDetailstEventList().getStmtDetailsEventDataList().getStatementDetailEventDataList() != null) {
                    ArrayList<StatementDetailsEventData> statementDetailEventDataList = (ArrayList<StatementDetailsEventData>)
                            statemenDetailstEventListWrapper.getStatemenDetailstEventList().getStmtDetailsEventDataList().getStatementDetailEventDataList();
                    if (statementDetailEventDataList.size() > 0) {
                        boolean isConsentPending = false;
                        // The scan stops at the first pending entry; for example, [false, true,
                        // false] stops at index 1.
                        for (int i = 0; i < statementDetailEventDataList.size(); i++) {
                            StatementDetailsEventData statementDetailsEventData = statementDetailEventDataList.get(i);
                            if (statementDetailsEventData.isConsentPending()) {
                                isConsentPending = true;
                                break;
                            }
                        }
                        if (isConsentPending) {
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
            // Invalid JSON sends the user to login.
            Utility.navigateToLogin(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the saved user value passed through Utility.encryptUtf together with the firm id from
     * Constants.
     */
    private void readAppArgs() {
        try {
            if (Utility.isNetworkAvailable(this)) {
                LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
                parameters.put("userId", Utility.encryptUtf(Utility.getSharedPrefStringData(this, "savedUserInPrefs")));
                parameters.put("firmId", "" + Constants.FIRM_ID);
                new ServerAsyncTask(this, "POST", "https://mobile.accounts.example/api/portfolio-accounting-soa/rest/services/smartBanner/readAppArgs",
                        parameters, this,true).execute();
            } else {
                Utility.showDialog(this, R.string.internet_connection);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records consent only when the reply succeeds and has a non-empty consentEstatement value;
     * otherwise it opens the dashboard.
     */
    private void handleReadAppArgs(String response) {
        try {
            if (Utility.isValueNullOrEmpty(response)) {
                navigateToDashboard();
            } else {
                Gson gson = new GsonBuilder().serializeNulls().create();
                ReadAppArgsModel readAppArgsModel = gson.fromJson(response, ReadAppArgsModel.class);
                if (Utility.isStatusSuccess(readAppArgsModel) && !Utility.isValueNullOrEmpty(readAppArgsModel.getConsentEstatement())) {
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

    /**
     * Sends consent as the string "true" for the current ENTITY_ID; the reply goes to
     * handleConsentForEstatement.
     */
    private void updateConsentForEstatement() {
        try {
            if (Utility.isNetworkAvailable(this)) {
                LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
                parameters.put("entityId", ApiConstants.ENTITY_ID);
                parameters.put("consent", "" + Boolean.TRUE);
                new ServerAsyncTask(this, "POST", "https://mobile.accounts.example/api/portfolio-accounting-soa/rest/services/e-statement/consent-for-estatement",
                        parameters, this,false).execute();
            } else {
                Utility.showDialog(this, R.string.internet_connection);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the dashboard whatever the result, and sets key_show_profile only when the update
     * succeeded.
     */
    private void handleConsentForEstatement(String response) {
        try {
            if (Utility.isValueNullOrEmpty(response)) {
                navigateToDashboard();
            } else {
                Gson gson = new GsonBuilder().serializeNulls().create();
                ServiceResultWrapper serviceResultWrapper = gson.fromJson(response, ServiceResultWrapper.class);
                if (Utility.isUpdateStatusSuccess(serviceResultWrapper.getServiceResult())) {
                    Utility.setSharedPrefBooleanData(this, "key_show_profile", true);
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
