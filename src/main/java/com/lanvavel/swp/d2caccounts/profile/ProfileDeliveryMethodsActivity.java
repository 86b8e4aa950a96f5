/*
 * Lets the user view and change how e-statements, prospectuses or proxy materials are delivered,
 * choosing Electronic or Print with a radio group. The delivery type in the launching intent picks
 * the toolbar title, the content text, which list request is posted on create and which update
 * request Save sends. Every server reply comes back through onComplete, which maps the request URL
 * to a handler. The list handlers record the saved methods in mDeliveryMethodFromApi, and Cancel
 * and Save compare the current radio choice against that set to decide whether anything changed.
 * Widgets must be initialised before a reply arrives, since the handlers and updateUi touch them
 * directly.
 */
package com.lanvavel.swp.d2caccounts.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syletix.apm.common.android.adk.Callback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.lanvavel.swp.d2caccounts.BaseActivity;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.arcotlogin.IAsyncCaller;
import com.lanvavel.swp.d2caccounts.model.InitiateEStatementDeliveryWrapper;
import com.lanvavel.swp.d2caccounts.model.ProspectusDetails;
import com.lanvavel.swp.d2caccounts.model.ProspectusProxyList;
import com.lanvavel.swp.d2caccounts.model.ProxyDetails;
import com.lanvavel.swp.d2caccounts.model.StatemenDetailstEventListWrapper;
import com.lanvavel.swp.d2caccounts.model.StatementDetailsEventData;
import com.lanvavel.swp.d2caccounts.model.UpdateProspectusDeliveryWrapper;
import com.lanvavel.swp.d2caccounts.model.UpdateProxyDeliveryWrapper;
import com.lanvavel.swp.d2caccounts.utils.ApiConstants;
import com.lanvavel.swp.d2caccounts.utils.Constants;
import com.lanvavel.swp.d2caccounts.utils.ServerAsyncTask;
import com.lanvavel.swp.d2caccounts.utils.ServerAsyncTaskNew;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This screen to show to change delivery methods of prospectus, proxy and estatement
 */


public class ProfileDeliveryMethodsActivity extends BaseActivity implements View.OnClickListener, IAsyncCaller {

    private static final String TAG = ProfileDeliveryMethodsActivity.class.getSimpleName();

    /**
     * Holds the Electronic (rb_electronic) and Print (rb_print) choice; its checked id, -1 when
     * nothing is checked, drives Cancel, Save and the e-statement request body.
     */
    private RadioGroup mRgDeliveryMethods;
    private TextView mTxtCancel, mTxtSave;
    /**
     * Email entry that only prospectus and proxy screens toggle, visible while Electronic is
     * checked; its hint may show the address already on file.
     */
    private EditText mEditEmail;
    private TextView txtContent;
    private TextView mTxtDisclaimer;
    /**
     * Extra notice that only the e-statement screen toggles, shown only when
     * mIsElectronicDisclaimer is set and the electronic branch asks for it.
     */
    private TextView mTxtElectronicDisclaimer;

    /**
     * One of "ARG_ESTATEMENT", "ARG_PROSPECTUS" or "ARG_PROXY", read from the intent in onCreate;
     * every branch on screen kind compares against these literals.
     */
    private String mDeliveryType;

    /**
     * Distinct delivery method strings across all loaded records; it stays null until a list reply
     * succeeds with at least one record. Size 1 means every record shares one method, size 2 means
     * a mix such as Electronic and Print, and Cancel and Save branch on that size.
     */
    private Set<String> mDeliveryMethodFromApi = null;
    /**
     * Set only when every prospectus or proxy record is Electronic and all of them share the same
     * address; it is then used as the email field hint.
     */
    private String mProxyProspectusElectronicEmailFromApi = null;
    /**
     * Becomes true only when every e-statement record is Print with consent pending; updateUi then
     * treats the saved method as Electronic.
     */
    private boolean mIsElectronicDisclaimer = false;

    /**
     * Method used to send parameter to this activity
     */
    public static Intent createIntent(Context context, String deliveryType) {
        // Callers pass one of the three type literals; getRequiredData, getPageTitle and
        // getInfoTitle switch on it, and any other value leaves the title and content text empty
        // and posts no request.
        Intent intent = new Intent(context, ProfileDeliveryMethodsActivity.class);
        intent.putExtra("ARG_DELIVERY_TYPE", deliveryType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Callback.onCreate runs before super.onCreate, the same enter-first order used by every
        // lifecycle override in this class.
        Callback.onCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_delivery_methods);
        try {
            // The type must be read first: setUpToolbar and initUi both format text from it, and
            // getRequiredData starts the request whose handlers write to the widgets initUi looks
            // up, so the three calls run in this order. Any exception in this sequence is only
            // printed, and the screen stays open as far as it got.
            mDeliveryType = getIntent().getStringExtra("ARG_DELIVERY_TYPE");

            setUpToolbar();
            initUi();
            getRequiredData(mDeliveryType);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Method used to trigger api based on delivery type
     */
    private void getRequiredData(String deliveryType) {
        // "ARG_PROSPECTUS" and "ARG_PROXY" post the same list request, told apart only by the
        // prospectusProxyFlag value "0" or "1"; "ARG_ESTATEMENT" posts the statement list instead.
        switch (deliveryType) {
            case "ARG_ESTATEMENT":
                getStatementDetailEventList();
                break;
            case "ARG_PROSPECTUS":
                getProspectusProxy("0");
                break;
            case "ARG_PROXY":
                getProspectusProxy("1");
                break;
            default:
                break;
        }
    }

    /**
     * method used to show the toolbar
     */
    private void setUpToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar_header);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.primary));
        final TextView titleTextView = (TextView) findViewById(R.id.app_bar_title);
        // mDeliveryType is already set here, since onCreate reads it before calling this method.
        titleTextView.setText(getPageTitle(mDeliveryType));
        setStatusBarColor(ContextCompat.getColor(this, R.color.primary));
        // Tapping the title closes the screen without saving, skipping the change checks that the
        // Cancel button makes in onClick.
        titleTextView.setOnClickListener(onTitleClickListener);
    }

    /**
     * method used initialise all the widgets
     */
    private void initUi() {
        // Looks up every widget that the listeners, updateUi and the reply handlers later use
        // without null checks.
        mTxtCancel = (TextView) findViewById(R.id.txt_cancel);
        mTxtSave = (TextView) findViewById(R.id.txt_save);
        mRgDeliveryMethods = (RadioGroup) findViewById(R.id.rg_delivery_methods);
        mTxtElectronicDisclaimer = (TextView) findViewById(R.id.txt_electronic_disclaimer);
        mEditEmail = (EditText) findViewById(R.id.edit_email);
        txtContent = (TextView) findViewById(R.id.txt_content);
        mTxtDisclaimer = (TextView) findViewById(R.id.txt_disclaimer);

        // The content string's format argument is the type-specific heading from getInfoTitle.
        txtContent.setText(getResources().getString(R.string.delivery_method_content, getInfoTitle(mDeliveryType)));
        // The disclaimer string takes a fixed portal address as its format argument.
        mTxtDisclaimer.setText(getResources().getString(R.string.delivery_method_disclaimer, "https://client.portal.example"));

        // Registered here, so any later check() call made by updateUi also runs this listener and
        // toggles the email field and disclaimer.
        mRgDeliveryMethods.setOnCheckedChangeListener(mDeliveryMethodsChangeListener);
        mTxtCancel.setOnClickListener(this);
        mTxtSave.setOnClickListener(this);
    }

    /**
     * method used to get page title based on delivery type
     */
    private String getPageTitle(String deliveryType) {
        // Unknown types fall through the switch and return the empty string.
        String title = "";
        switch (deliveryType) {
            case "ARG_ESTATEMENT":
                title = Utility.getResourceString(this, R.string.edit_delivery_method);
                break;
            case "ARG_PROSPECTUS":
                title = Utility.getResourceString(this, R.string.edit_prospectus_method);
                break;
            case "ARG_PROXY":
                title = Utility.getResourceString(this, R.string.edit_proxy_method);
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * method used to get page information based on delivery type
     */
    private String getInfoTitle(String deliveryType) {
        // Same three-way mapping as getPageTitle, but to the heading inserted into the content
        // text; unknown types give an empty string.
        String title = "";
        switch (deliveryType) {
            case "ARG_ESTATEMENT":
                title = Utility.getResourceString(this, R.string.delivery_method);
                break;
            case "ARG_PROSPECTUS":
                title = Utility.getResourceString(this, R.string.prospectus_delivery_method);
                break;
            case "ARG_PROXY":
                title = Utility.getResourceString(this, R.string.proxy_delivery_method);
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * method used to do page title click event functionality
     */
    private final View.OnClickListener onTitleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes the screen without comparing the radio choice to the saved methods.
            Callback.onClick_ENTER(v);
            finish();
            Callback.onClick_EXIT();
        }
    };

    /**
     * method used to show and hide the edit text based on the delivery method
     */
    private void isEmailVisible(boolean isEmail) {
        // On the e-statement screen this leaves the email field alone; for the other two types the
        // keyboard is hidden after each toggle, even when the field becomes visible.
        if (!mDeliveryType.equals("ARG_ESTATEMENT")) {
            if (isEmail) { // Electronic
                mEditEmail.setVisibility(View.VISIBLE);
            } else { // Print
                mEditEmail.setVisibility(View.GONE);
            }
            Utility.hideKeyboard(this, mEditEmail);
        }
    }

    /**
     * method used to do radio button checked event functionality
     */
    private RadioGroup.OnCheckedChangeListener mDeliveryMethodsChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
            // Fires on user taps and also when updateUi calls check(); ids other than the two
            // buttons are ignored.
            switch (i) {
                case R.id.rb_electronic:
                    isEmailVisible(true);
                    showElectronicDisclaimer(true);
                    break;
                case R.id.rb_print:
                    isEmailVisible(false);
                    showElectronicDisclaimer(false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * method used to do manage the all click event
     */
    @Override
    public void onClick(View view) {
        Callback.onClick_ENTER(view);
        String selectedFromUi;
        // Read once here and shared by both the Cancel and Save branches.
        int selectedRadioButton = mRgDeliveryMethods.getCheckedRadioButtonId();
        switch (view.getId()) {
            case R.id.txt_cancel: // cancel button
                // With nothing checked, or with no list loaded yet, nothing can have changed, so
                // the screen closes at once.
                if (selectedRadioButton != -1) {
                    if (selectedRadioButton == R.id.rb_electronic) { // Electronic
                        // Maps the checked id to the same strings the server returns, so the
                        // choice can be looked up in mDeliveryMethodFromApi.
                        selectedFromUi = "Electronic";
                    } else { // print
                        selectedFromUi = "Print";
                    }
                    if (mDeliveryMethodFromApi != null) {
                        // One delivery option from the API, else both
                        if ((mDeliveryMethodFromApi.size() == 1)) {
                            // With one saved method, a matching choice means no change and the
                            // screen closes; a different choice asks first through
                            // showCancelPopup. Example: saved {Print} with Electronic checked, so
                            // the popup appears.
                            if (mDeliveryMethodFromApi.contains(selectedFromUi)) {
                                finish();
                            } else {
                                showCancelPopup();
                            }
                        } else if (mDeliveryMethodFromApi.size() == 2) {
                            // With a mixed set any choice counts as a change; this dialog is given
                            // mCloseListener, which dismisses it and closes the screen. A set of
                            // any other size leaves Cancel doing nothing.
                            Utility.showDialog(ProfileDeliveryMethodsActivity.this, R.string.app_name,
                                    R.string.email_update_cancel_alert, mCloseListener);
                        }
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
                break;
            case R.id.txt_save: // Save button
                // Validation and the choice of request depend on mDeliveryType, as worked out in
                // updateDeliveryMethod.
                updateDeliveryMethod(mDeliveryType, selectedRadioButton);
                break;
        }
        Callback.onClick_EXIT();
    }

    /**
     * method used to handle response from api
     */
    @Override
    public void onComplete(String url, String response) {
        // -1: unknown url, 0: statement detail event list, 1: prospectus proxy list,
        // 2: initiate estatement, 3: update prospectus, 4: update proxy
        int callbackType = -1;
        try {
            // Replies are routed by exact string match on the request URL, so a changed request
            // address in any get or update method must be changed here too; an unmatched URL keeps
            // -1 and the reply is dropped.
            switch (url) {
                case "https://mobile.portal.example/api/portfolio-accounting-soa/rest/services/e-statement/statement-detail-event-list":
                    callbackType = 0;
                    break;
                case "https://mobile.portal.example/api/portfolio-accounting-soa/rest/services/entity/clientProspectusProxyDetails":
                    callbackType = 1;
                    break;
                case "https://mobile.portal.example/api/portfolio-accounting-soa/rest/services/e-statement/change-statement-delivery-method/initiate":
                    callbackType = 2;
                    break;
                case "https://mobile.portal.example/api/portfolio-accounting-soa/rest/services/prospectus-delivery/update-user-prospectus-delivery":
                    callbackType = 3;
                    break;
                case "https://mobile.portal.example/api/portfolio-accounting-soa/rest/services/proxy-delivery/update-user-proxy-delivery":
                    callbackType = 4;
                    break;
                default:
                    break;
            }
            switch (callbackType) {
                case 0:
                    handleStatementDetailEventList(response);
                    break;
                case 1:
                    handleProspectusProxyList(response);
                    break;
                case 2:
                    handleInitiateEstatement(response);
                    break;
                case 3:
                    handleUpdateProspectus(response);
                    break;
                case 4:
                    handleUpdateProxy(response);
                    break;
                default:
                    break;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * method used to trigger API for  getStatementDetailEventList
     */
    private void getStatementDetailEventList() {
        try {
            // Without a network only an alert is shown and no request starts.
            if (Utility.isNetworkAvailable(this)) {
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                params.put("entityId", ApiConstants.ENTITY_ID);
                // Posted with this activity as the IAsyncCaller, so the reply returns to
                // onComplete as code 0.
                new ServerAsyncTask(this, "POST",
                        "https://mobile.portal.example/api/portfolio-accounting-soa/rest/services/e-statement/statement-detail-event-list"
                        , params, this, true).execute();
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
     * Method used to parse json response of statement detail event list and update Delivery method selection
     */
    private void handleStatementDetailEventList(String response) {
        try {
            if (response != null) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                StatemenDetailstEventListWrapper statementDetailsEventListWrapper = gson.fromJson(response, StatemenDetailstEventListWrapper.class);
                // The list is used only when the wrapper, its nested data list and the inner list
                // are present and the service result passes Utility.isUpdateStatusSuccess;
                // otherwise a "Failure" status shows no-data and closes the screen, and any other
                // status does nothing.
                if (statementDetailsEventListWrapper.getStatemenDetailstEventList() != null && Utility.isUpdateStatusSuccess(statementDetailsEventListWrapper.getStatemenDetailstEventList().getServiceResult())
                        && statementDetailsEventListWrapper.getStatemenDetailstEventList().getStmtDetailsEventDataList() != null
                        && statementDetailsEventListWrapper.getStatemenDetailstEventList().getStmtDetailsEventDataList().getStatementDetailEventDataList() != null) {
                    ArrayList<StatementDetailsEventData> statementDetailEventDataList = (ArrayList<StatementDetailsEventData>)
                            statementDetailsEventListWrapper.getStatemenDetailstEventList().getStmtDetailsEventDataList().getStatementDetailEventDataList();
                    int statementSize = statementDetailEventDataList.size();
                    // An empty list shows no-data and closes the screen, leaving
                    // mDeliveryMethodFromApi null.
                    if (statementSize > 0) {
                        int consentPendingCount = 0;
                        mDeliveryMethodFromApi = new HashSet<>();
                        for (int i = 0; i < statementSize; i++) {
                            StatementDetailsEventData statementDetailsEventData = statementDetailEventDataList.get(i);
                            // Duplicates collapse in the set, so five Print statements give
                            // {Print}, of size 1.
                            mDeliveryMethodFromApi.add(statementDetailsEventData.getDeliveryMethod());
                            // Counts statements set to Print that are still waiting on consent.
                            if (statementDetailsEventData.getDeliveryMethod().equals("Print") && statementDetailsEventData.isConsentPending()) {
                                consentPendingCount = consentPendingCount + 1;
                            }
                        }
                        // The flag needs every statement to qualify: 3 of 3 Print and pending sets
                        // it, 2 of 3 does not.
                        if (consentPendingCount > 0 && consentPendingCount == statementSize) {
                            mIsElectronicDisclaimer = true;
                        }
                        // Update UI
                        updateUi();
                    } else {
                        Utility.showDialog(ProfileDeliveryMethodsActivity.this, R.string.app_name,
                                R.string.no_data_found, mCloseListener);
                    }
                } else if (statementDetailsEventListWrapper.getStatus().equals("Failure")) {
                    Utility.showDialog(this, R.string.app_name,
                            R.string.no_data_found, mCloseListener);
                }
            } else {
                // A null reply shows a server error, and acknowledging it closes the screen.
                Utility.showDialog(this, R.string.app_name, R.string.server_error, mCloseListener);
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            // A reply that is not valid JSON for the wrapper sends the user to the login screen
            // instead of showing an error.
            Utility.navigateToLogin(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * method used to trigger API for  getProspectusProxy
     */
    private void getProspectusProxy(String prospectusProxyFlag) {
        try {
            if (Utility.isNetworkAvailable(this)) {
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                params.put("entityId", ApiConstants.ENTITY_ID);
                // "0" asks for prospectus data and "1" for proxy data, as chosen in
                // getRequiredData.
                params.put("prospectusProxyFlag", prospectusProxyFlag);
                new ServerAsyncTask(this, "POST",
                        "https://mobile.portal.example/api/portfolio-accounting-soa/rest/services/entity/clientProspectusProxyDetails"
                        , params, this, true).execute();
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
     * method used to parse json response of prospectusProxyList and update Delivery method selection
     */
    private void handleProspectusProxyList(String response) {
        try {
            if (response != null) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                ProspectusProxyList prospectusProxyList = gson.fromJson(response, ProspectusProxyList.class);
                // Success is judged on the whole reply by Utility.isStatusSuccess, unlike the
                // statement handler, which checks a nested service result.
                if (Utility.isStatusSuccess(prospectusProxyList)) {
                    // Counts Electronic records while the set collects their addresses, so the
                    // email hint can be chosen after the loop.
                    int electronicEmail = 0;
                    Set<String> proxyProspectusEmailFromApi = new HashSet<>();
                    // Only the prospectus list or the proxy list is read, picked by mDeliveryType;
                    // the other list in the reply is ignored.
                    if (mDeliveryType.equals("ARG_PROSPECTUS")) {
                        if (prospectusProxyList.getProspectusDetails() != null
                                && prospectusProxyList.getProspectusDetails().size() > 0) {
                            ArrayList<ProspectusDetails> prospectusDetailsList = (ArrayList<ProspectusDetails>) prospectusProxyList.getProspectusDetails();
                            mDeliveryMethodFromApi = new HashSet<>();
                            int prospectusSize = prospectusDetailsList.size();
                            for (int i = 0; i < prospectusSize; i++) {
                                ProspectusDetails prospectusDetails = prospectusDetailsList.get(i);
                                // As with statements, the set keeps each distinct method once.
                                mDeliveryMethodFromApi.add(prospectusDetails.getProspectusDeliveryMethod());
                                if (prospectusDetails.getProspectusDeliveryMethod().equals("Electronic")) {
                                    proxyProspectusEmailFromApi.add(prospectusDetails.getProspectusDeliveryMethodValue());
                                    electronicEmail = electronicEmail + 1;
                                }
                            }
                            // An address is kept only when all records are Electronic and share
                            // one address. Example: two Electronic records with the same address
                            // give a one-element set and the hint is set; two distinct addresses,
                            // or one Print record among them, leave the field null.
                            if (electronicEmail > 0 && electronicEmail == prospectusSize && proxyProspectusEmailFromApi.size() == 1) {
                                // The loop just takes the single element of the one-element set.
                                for (String email : proxyProspectusEmailFromApi) {
                                    mProxyProspectusElectronicEmailFromApi = email;
                                }
                            }
                            // updateUi runs even when no address was kept; the email hint is then
                            // left as it was.
                            updateUi();
                        } else {
                            Utility.showDialog(ProfileDeliveryMethodsActivity.this, R.string.app_name,
                                    R.string.no_data_found, mCloseListener);
                        }
                    } else {
                        if (prospectusProxyList.getProxyDetails() != null
                                && prospectusProxyList.getProxyDetails().size() > 0) {
                            ArrayList<ProxyDetails> proxyDetailsList = (ArrayList<ProxyDetails>) prospectusProxyList.getProxyDetails();
                            mDeliveryMethodFromApi = new HashSet<>();
                            int proxySize = proxyDetailsList.size();
                            for (int i = 0; i < proxySize; i++) {
                                ProxyDetails proxyDetails = proxyDetailsList.get(i);
                                mDeliveryMethodFromApi.add(proxyDetails.getProxyDeliveryMethod());
                                if (proxyDetails.getProxyDeliveryMethod().equals("Electronic")) {
                                    proxyProspectusEmailFromApi.add(proxyDetails.getProxyDeliveryMethodValue());
                                    electronicEmail = electronicEmail + 1;
                                }
                            }
                            // Same all-Electronic, single-address rule as for prospectus records.
                            if (electronicEmail > 0 && electronicEmail == proxySize && proxyProspectusEmailFromApi.size() == 1) {
                                for (String email : proxyProspectusEmailFromApi) {
                                    mProxyProspectusElectronicEmailFromApi = email;
                                }
                            }
                            updateUi();
                        } else {
                            Utility.showDialog(ProfileDeliveryMethodsActivity.this, R.string.app_name,
                                    R.string.no_data_found, mCloseListener);
                        }
                    }
                } else if (Utility.isStatusNoData(prospectusProxyList)) {
                    // A no-data status shows a no-data message, and acknowledging it closes the
                    // screen.
                    Utility.showDialog(this, R.string.app_name,
                            R.string.no_data_found, mCloseListener);
                } else {
                    // Any other status shows the server-supplied error text, and acknowledging it
                    // closes the screen.
                    Utility.showDialog(this, R.string.app_name, prospectusProxyList.getErrorText(), mCloseListener);
                }
            } else {
                Utility.showDialog(this, R.string.app_name, R.string.server_error, mCloseListener);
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

    /**
     * method used to update UI when single delivery available for user
     */
    private void updateUi() {
        // Assuming single option will be available always
        if (mDeliveryMethodFromApi != null && mDeliveryMethodFromApi.size() == 1) {
            // The radio is preset only when every record shares one method; with a mixed set this
            // method leaves the radio group as it is, and the user must pick.
            if (mIsElectronicDisclaimer) {
                // Pending-consent Print statements are shown as Electronic: {Print} becomes
                // {Electronic}, so Electronic is checked, Cancel with Electronic still checked
                // closes without asking, and Save with it still checked only shows the
                // select-method toast.
                mDeliveryMethodFromApi.clear();
                mDeliveryMethodFromApi.add("Electronic");
            }
            if (mDeliveryMethodFromApi.contains("Electronic")) {
                // check() also fires mDeliveryMethodsChangeListener, which shows or hides the
                // email field and disclaimer for the new choice.
                mRgDeliveryMethods.check(R.id.rb_electronic);
            } else {
                mRgDeliveryMethods.check(R.id.rb_print);
            }
            // showElectronicDisclaimer ignores the other two screens and hides the notice unless
            // mIsElectronicDisclaimer is set, which here means Electronic was just checked.
            showElectronicDisclaimer(true);
            showEmailHintIfElectronic();
        }
    }

    /**
     * method used to delivery method change based on delivery method selection
     */
    private void updateDeliveryMethod(String deliveryType, int selectedRadioButtonFromUi) {
        // -1 means no radio is checked, which only shows a select-method toast.
        if (selectedRadioButtonFromUi != -1) {
            String selectedFromUi;
            String editEmail;
            if (selectedRadioButtonFromUi == R.id.rb_electronic) { // Electronic
                selectedFromUi = "Electronic";
            } else { // print
                selectedFromUi = "Print";
            }

            // Get the selected option
            switch (deliveryType) {
                case "ARG_ESTATEMENT":
                    // A save is sent only when it would change something. With no loaded list or
                    // two saved methods any choice is sent; with one, only a different choice is
                    // sent; otherwise a toast is shown.
                    if (mDeliveryMethodFromApi == null || mDeliveryMethodFromApi.size() == 2) {
                        updateStatementDetailEventList();
                    } else if ((mDeliveryMethodFromApi.size() == 1) &&
                            (!mDeliveryMethodFromApi.contains(selectedFromUi))) {
                        updateStatementDetailEventList();
                    } else {
                        Utility.showToastMessage(ProfileDeliveryMethodsActivity.this, R.string.please_select_delivery_method);
                    }
                    break;
                case "ARG_PROSPECTUS":
                    // Electronic is sent whenever a valid address is typed, even if Electronic is
                    // already the saved method, so the address alone can be changed; the server
                    // hint does not count as typed text.
                    if (selectedRadioButtonFromUi == R.id.rb_electronic) {
                        editEmail = mEditEmail.getText().toString().trim();
                        if (!Utility.isValueNullOrEmpty(editEmail)) {
                            String emailPattern = "(?i)\\A[a-z0-9!#$%&'*+/=?^_`{|}~-]+" +
                                    "(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@" +
                                    "(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9]" +
                                    "(?:[a-z0-9-]*[a-z0-9])?\\z";

                            if (editEmail.matches(emailPattern)) {
                                // A trimmed, non-empty, matching address is the only path that
                                // sends an Electronic prospectus update.
                                updateProspectus(editEmail, "Electronic");
                            } else {
                                Utility.showToastMessage(ProfileDeliveryMethodsActivity.this, R.string.invalid_emailId_format);
                            }
                        } else {
                            Utility.showToastMessage(ProfileDeliveryMethodsActivity.this, R.string.please_enter_emailId);
                        }
                    } else {
                        // Print follows the same change-only rule as the e-statement case: it is
                        // sent when nothing is loaded or the set is mixed, or when the single
                        // saved method is not Print.
                        if (mDeliveryMethodFromApi == null || mDeliveryMethodFromApi.size() == 2) {
                            updateProspectus(null, "Print");
                        } else if ((mDeliveryMethodFromApi.size() == 1) &&
                                (!mDeliveryMethodFromApi.contains(selectedFromUi))) {
                            updateProspectus(null, "Print");
                        } else {
                            Utility.showToastMessage(ProfileDeliveryMethodsActivity.this, R.string.please_select_delivery_method);
                        }
                    }

                    break;
                case "ARG_PROXY":
                    // Same rules as the prospectus case, sending the proxy update instead.
                    if (selectedRadioButtonFromUi == R.id.rb_electronic) {
                        editEmail = mEditEmail.getText().toString().trim();
                        if (!(Utility.isValueNullOrEmpty(editEmail))) {
                            // Identical to the prospectus pattern, so both screens accept the same
                            // addresses.
                            String emailPattern = "(?i)\\A[a-z0-9!#$%&'*+/=?^_`{|}~-]+" +
                                    "(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@" +
                                    "(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9]" +
                                    "(?:[a-z0-9-]*[a-z0-9])?\\z";

                            if (editEmail.matches(emailPattern)) {
                                updateProxy(editEmail, "Electronic");
                            } else {
                                Utility.showToastMessage(ProfileDeliveryMethodsActivity.this, R.string.invalid_emailId_format);
                            }
                        } else {
                            Utility.showToastMessage(ProfileDeliveryMethodsActivity.this, R.string.please_enter_emailId);
                        }
                    } else {
                        if (mDeliveryMethodFromApi == null || mDeliveryMethodFromApi.size() == 2) {
                            updateProxy(null, "Print");
                        } else if ((mDeliveryMethodFromApi.size() == 1) &&
                                (!mDeliveryMethodFromApi.contains(selectedFromUi))) {
                            updateProxy(null, "Print");
                        } else {
                            Utility.showToastMessage(ProfileDeliveryMethodsActivity.this, R.string.please_select_delivery_method);
                        }
                    }
                    break;
            }
        } else {
            Utility.showToastMessage(this, R.string.please_select_delivery_method);
        }
    }

    /**
     * method used to trigger api based on delivery type
     */
    private void updateStatementDetailEventList() {
        try {
            if (Utility.isNetworkAvailable(this)) {
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                params.put("entityId", ApiConstants.ENTITY_ID);
                // Values are turned into strings because this map holds only strings: FIRM_ID by
                // concatenation and the firm-user test as "true" or "false".
                params.put("firmId", "" + Constants.FIRM_ID);
                params.put("isFirmemployee", Utility.isFirmUser(this) ? "" + Boolean.TRUE : "" + Boolean.FALSE);
                // The method is read from the radio group again rather than passed in; Save calls
                // this only with a button checked, so it matches the choice just validated.
                params.put("deliveryMethod", mRgDeliveryMethods.getCheckedRadioButtonId() == R.id.rb_electronic ?
                        "Electronic" : "Print");
                // The reply returns to onComplete as code 2.
                new ServerAsyncTask(this, "POST",
                        "https://mobile.portal.example/api/portfolio-accounting-soa/rest/services/e-statement/change-statement-delivery-method/initiate",
                        params, this, true).execute();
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
     * method used to handle response from api
     */
    private void handleInitiateEstatement(String response) {
        try {
            if (response != null) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                InitiateEStatementDeliveryWrapper mInitiateEStatementDeliveryWrapper = gson.fromJson(response, InitiateEStatementDeliveryWrapper.class);

                // On success the message depends on the button checked when the reply arrives, and
                // acknowledging it closes the screen; a "Failure" status shows a message with no
                // close listener passed, and a null reply shows nothing.
                if (Utility.isUpdateStatusSuccess(mInitiateEStatementDeliveryWrapper.getServiceResult())) {
                    if (mRgDeliveryMethods.getCheckedRadioButtonId() == R.id.rb_electronic) {
                        Utility.showDialog(ProfileDeliveryMethodsActivity.this, R.string.app_name,
                                R.string.electronic_message, mCloseListener);
                    } else {
                        Utility.showDialog(ProfileDeliveryMethodsActivity.this, R.string.app_name,
                                R.string.delivery_method_update, mCloseListener);
                    }
                } else if (mInitiateEStatementDeliveryWrapper.getStatus().equals("Failure")) {
                    Utility.showDialog(ProfileDeliveryMethodsActivity.this, R.string.app_name, R.string.delivery_method_update_failure);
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

    /**
     * method used to trigger api based on delivery type
     */
    private void updateProspectus(String email, String deliveryType) {
        try {
            // Prospectus updates nest the change in a one-element prospectusUpdateList array, with
            // the caller under loggedInEntityId and the same id repeated inside the entry.
            LinkedHashMap<String, Object> params = new LinkedHashMap<>();
            params.put("loggedInEntityId", ApiConstants.ENTITY_ID);
            params.put("firmId", "" + Constants.FIRM_ID);
            JSONObject prospectusUpdateData = new JSONObject();
            prospectusUpdateData.put("entityId", ApiConstants.ENTITY_ID);
            prospectusUpdateData.put("deliveryMethod", deliveryType);
            // The address goes in only for Electronic; Print sends the entity id and method alone.
            if (deliveryType.equals("Electronic")) {
                prospectusUpdateData.put("newProspectusEmail", email);
            }
            JSONArray prospectusArray = new JSONArray();
            prospectusArray.put(prospectusUpdateData);
            params.put("prospectusUpdateList", prospectusArray);

            // Uses ServerAsyncTaskNew, which accepts this Object-valued map, rather than the
            // ServerAsyncTask used for the string-only requests; the reply returns to onComplete
            // as code 3.
            new ServerAsyncTaskNew(ProfileDeliveryMethodsActivity.this, "POST",
                    "https://mobile.portal.example/api/portfolio-accounting-soa/rest/services/prospectus-delivery/update-user-prospectus-delivery",
                    params, ProfileDeliveryMethodsActivity.this, true).execute();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * method used to handle response from api
     */
    private void handleUpdateProspectus(String response) {
        try {
            if (response != null) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                UpdateProspectusDeliveryWrapper updateProspectusList = gson.fromJson(response, UpdateProspectusDeliveryWrapper.class);
                // Success needs the nested update block and a passing service result, and
                // acknowledging that dialog closes the screen; a "Failure" status shows a failure
                // message with no close listener passed.
                if (updateProspectusList.getUpdateprospectusdelivery() != null &&
                        Utility.isUpdateStatusSuccess(updateProspectusList.getUpdateprospectusdelivery().getServiceResult())) {
                    Utility.showDialog(ProfileDeliveryMethodsActivity.this, R.string.app_name,
                            R.string.prospectus_method_update_success, mCloseListener);
                } else if (updateProspectusList.getStatus().equals("Failure")) {
                    Utility.showDialog(ProfileDeliveryMethodsActivity.this, R.string.app_name, R.string.prospectus_method_update_failure);
                }
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (JsonSyntaxException je) {
            je.printStackTrace();
            Utility.navigateToLogin(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * method used to trigger api based on delivery type
     */
    private void updateProxy(String email, String deliveryType) {
        try {

            // Proxy updates are a flat map, unlike the prospectus array form: entity id, firm id,
            // method and, for Electronic only, emailAddress.
            LinkedHashMap<String, Object> params = new LinkedHashMap<>();
            params.put("entityId", ApiConstants.ENTITY_ID);
            params.put("firmId", "" + Constants.FIRM_ID);
            params.put("deliveryMethod", deliveryType);
            if (deliveryType.equals("Electronic")) {
                params.put("emailAddress", email);
            }

            new ServerAsyncTaskNew(ProfileDeliveryMethodsActivity.this, "POST",
                    "https://mobile.portal.example/api/portfolio-accounting-soa/rest/services/proxy-delivery/update-user-proxy-delivery",
                    params, ProfileDeliveryMethodsActivity.this, true).execute();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * method used to handle response from api
     */
    private void handleUpdateProxy(String response) {
        try {
            if (response != null) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                UpdateProxyDeliveryWrapper updateProxy = gson.fromJson(response, UpdateProxyDeliveryWrapper.class);
                // Mirrors handleUpdateProspectus for the proxy reply, which arrives as code 4.
                if (updateProxy.getUpdateproxydelivery() != null &&
                        Utility.isUpdateStatusSuccess(updateProxy.getUpdateproxydelivery().getServiceResult())) {
                    Utility.showDialog(ProfileDeliveryMethodsActivity.this, R.string.app_name,
                            R.string.proxy_method_update_success, mCloseListener);
                } else if (updateProxy.getStatus().equals("Failure")) {
                    Utility.showDialog(ProfileDeliveryMethodsActivity.this, R.string.app_name, R.string.proxy_method_update_failure);
                }
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (JsonSyntaxException je) {
            je.printStackTrace();
            Utility.navigateToLogin(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * By using this Dialog,
     * The confirmation message for discard changes,
     * and its proceeding actions will be done from here
     */
    private void showCancelPopup() {
        // Custom two-button confirmation used when Cancel would discard a change from a single
        // saved method; back presses and outside taps do not dismiss it, so one button must be
        // chosen.
        final Dialog dialogCancel = new Dialog(ProfileDeliveryMethodsActivity.this);
        //Setup dialog
        dialogCancel.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCancel.setContentView(R.layout.dialog_with_two_buttons);
        Window window = dialogCancel.getWindow();
        // Clears the window background so only the layout's own drawing is visible.
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogCancel.setCancelable(false);
        dialogCancel.setCanceledOnTouchOutside(false);

        //Update dialog data
        final TextView txtTitle = (TextView) dialogCancel.findViewById(R.id.txtTitle);
        txtTitle.setTextColor(ContextCompat.getColor(this, R.color.primary));
        final TextView txtMessage = (TextView) dialogCancel.findViewById(R.id.txtMessage);
        txtMessage.setText(Utility.getResourceString(ProfileDeliveryMethodsActivity.this, R.string.email_update_cancel_alert));
        final TextView txtDisagree = (TextView) dialogCancel.findViewById(R.id.txt_no);
        final TextView txtAgree = (TextView) dialogCancel.findViewById(R.id.txt_yes);
        txtDisagree.setText(Utility.getResourceString(ProfileDeliveryMethodsActivity.this, R.string.no));
        txtAgree.setText(Utility.getResourceString(ProfileDeliveryMethodsActivity.this, R.string.yes));
        // No only dismisses and keeps the current selection on screen; Yes dismisses and then
        // finishes, discarding the unsaved choice.
        txtDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback.onClick_ENTER(v);
                dialogCancel.dismiss();
                Callback.onClick_EXIT();
            }
        });
        txtAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback.onClick_ENTER(v);
                dialogCancel.dismiss();
                finish();
                Callback.onClick_EXIT();
            }
        });

        dialogCancel.show();
        Utility.vibrateWhenAda(this);
    }

    /**
     * listener used to dismiss the dialog and close this screen
     */
    private DialogInterface.OnClickListener mCloseListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            // Dismissing first, then finishing, closes both the dialog and the screen; the
            // no-data, server-error, error-text and success dialogs, and the Cancel alert for
            // mixed methods, are all given this listener.
            dialog.dismiss();
            finish();
        }
    };

    /**
     * method used to show disclaimer if user selected electronic delivery method
     */
    private void showElectronicDisclaimer(boolean show) {
        // Only the e-statement screen toggles this notice; on prospectus and proxy screens its
        // visibility is left as it is.
        if (mDeliveryType.equals("ARG_ESTATEMENT")) {
            if (mIsElectronicDisclaimer && show) {
                mTxtElectronicDisclaimer.setVisibility(View.VISIBLE);
            } else {
                mTxtElectronicDisclaimer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * method used to update the email hint from server
     */
    private void showEmailHintIfElectronic() {
        // Sets only the hint, not the text, so the user still has to type an address before Save
        // accepts Electronic.
        if (!mDeliveryType.equals("ARG_ESTATEMENT")) {
            if (!(Utility.isValueNullOrEmpty(mProxyProspectusElectronicEmailFromApi))) {
                mEditEmail.setHint(mProxyProspectusElectronicEmailFromApi);
            }
        }
    }

    /**
     * Each lifecycle override from here on calls the matching Callback method before the
     * superclass step, as onCreate does.
     */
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
    public void onResume() {
        Callback.onResume(this);
        super.onResume();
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
}
