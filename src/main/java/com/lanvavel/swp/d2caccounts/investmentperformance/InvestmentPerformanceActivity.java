/*
 * Shows investment performance for one of the user's accounts by chaining three steps: a Volley
 * GET loads the account list, a ServerAsyncTask POST loads the performance codes for the chosen
 * account, and a content fragment is built for the chosen account and code. Each step is driven by
 * the one before it. The accounts reply fills the account spinner, an account selection triggers
 * the code request, and a code selection rebuilds the content fragment. An empty or unsuccessful
 * reply clears the levels below it and puts hyphens in the header. Orientation picks the layout:
 * portrait shows spinners, a header row and a list fragment whose scrolling collapses the top
 * controls, while landscape hides that chrome and shows a table fragment. The chosen account is
 * shared through D2CApplication.SELECTED_ACCOUNT, and it is saved with the chosen type across
 * recreation.
 */
package com.lanvavel.swp.d2caccounts.investmentperformance;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.lanvavel.swp.d2caccounts.accounts.AccountsSpinnerAdapter;
import com.lanvavel.swp.d2caccounts.accounts.RotationHintFragment;
import com.lanvavel.swp.d2caccounts.arcotlogin.IAsyncCaller;
import com.lanvavel.swp.d2caccounts.glossary.GlossaryOverlayFragment;
import com.lanvavel.swp.d2caccounts.model.Account;
import com.lanvavel.swp.d2caccounts.model.AccountList;
import com.lanvavel.swp.d2caccounts.model.AppConfig;
import com.lanvavel.swp.d2caccounts.model.InvestmentPerformanceModel;
import com.lanvavel.swp.d2caccounts.model.PerformanceCode;
import com.lanvavel.swp.d2caccounts.model.PerformanceCodeList;
import com.lanvavel.swp.d2caccounts.model.PerformanceColumnModel;
import com.lanvavel.swp.d2caccounts.navigationdrawer.BaseNavigationDrawerActivity;
import com.lanvavel.swp.d2caccounts.navigationdrawer.IUpdateActivity;
import com.lanvavel.swp.d2caccounts.utils.ApiConstants;
import com.lanvavel.swp.d2caccounts.utils.ColorUtils;
import com.lanvavel.swp.d2caccounts.utils.Constants;
import com.lanvavel.swp.d2caccounts.utils.FormatHelper;
import com.lanvavel.swp.d2caccounts.utils.ServerAsyncTask;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses mLabels, mIsLinked, mIsHeldAway, toolbar, updateProgress and the drawer helpers, none of
 * which are declared here. IUpdateActivity lets outside code request a refresh through updateData,
 * and IAsyncCaller receives ServerAsyncTask results in onComplete.
 */
public class InvestmentPerformanceActivity extends BaseNavigationDrawerActivity
        implements IUpdateActivity, IAsyncCaller {

    /**
     * Used as the Volley request tag, so onDestroy can cancel pending account requests, and passed
     * to the glossary overlay.
     */
    public static final String TAG = InvestmentPerformanceActivity.class.getSimpleName();
    public LinearLayout mLlyParent;
    private Spinner accountsSpinner, typeSpinner;
    private AccountsSpinnerAdapter accountsSpinnerAdapter;
    private PerformanceCodeSpinnerAdapter typeSpinnerAdapter;
    /**
     * Account whose data is shown; restored from saved state, then replaced from
     * D2CApplication.SELECTED_ACCOUNT or the first account when the list arrives, and on each
     * account spinner selection.
     */
    private Account mSelectedAccount;
    /**
     * Code string picked in the type spinner; null means none chosen, and it is passed unchanged
     * to whichever content fragment is built.
     */
    private String mSelectedType = null;
    private TextView performance_as_of_date;
    private LinearLayout performance_heading_layout;
    private TextView performance_column_one, performance_column_two, performance_column_three;
    private LinearLayout performance_list_item_layout_heading;
    private TextView txt_account_name_heading;
    private TextView performance_txt_one_value_heading, performance_txt_two_value_heading, performance_txt_three_value_heading;
    /**
     * Column definitions from AppConfig; the header reads entries 0 to 2, and the portrait
     * fragment receives the whole list.
     */
    private List<PerformanceColumnModel> mPerformanceColumnModelList;
    /**
     * Placeholder shown wherever a header value, account name or date is missing.
     */
    private String hyphenSign;

    /**
     * Carries no extras, so the account comes from saved state or the application-wide selection.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, InvestmentPerformanceActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_investment_performance);
        // Keys must match the ones written in onSaveInstanceState.
        if (savedInstanceState != null) {
            mSelectedAccount = savedInstanceState.getParcelable("ARG_ACCOUNT");
            mSelectedType = savedInstanceState.getString("EXTRA_SELECTED_TYPE");
        }
        // The linked and held-away flags must be read before getAccountsData, which sends them as
        // query parameters.
        updateLinkedAndHeldAway();
        // Views and listeners must exist before the request, since its reply writes into the
        // spinners.
        initUi();
        if (Utility.isNetworkAvailable(this)) {
            getAccountsData();
        } else {
            Utility.showDialog(this, R.string.internet_connection);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including after a rotation, so the chrome matches the current
        // orientation.
        updateAppBarTitle(mLabels.getInvestmentPerformance());
        updateUI();
    }

    private void initUi() {
        mLlyParent = (LinearLayout) findViewById(R.id.llyParent);
        accountsSpinner = (Spinner) findViewById(R.id.accounts_spinner);
        typeSpinner = (Spinner) findViewById(R.id.performance_type_spinner);
        performance_as_of_date = (TextView) findViewById(R.id.performance_as_of_date);
        performance_heading_layout = (LinearLayout) findViewById(R.id.performance_heading_layout);
        performance_column_one = (TextView) findViewById(R.id.performance_column_one);
        performance_column_two = (TextView) findViewById(R.id.performance_column_two);
        performance_column_three = (TextView) findViewById(R.id.performance_column_three);
        performance_list_item_layout_heading = (LinearLayout) findViewById(R.id.performance_list_item_layout_heading);
        performance_list_item_layout_heading.setBackgroundColor(ContextCompat.getColor(this, R.color.background_stroke));
        txt_account_name_heading = (TextView) findViewById(R.id.txt_account_name_heading);
        performance_txt_one_value_heading = (TextView) findViewById(R.id.performance_txt_one_value_heading);
        performance_txt_two_value_heading = (TextView) findViewById(R.id.performance_txt_two_value_heading);
        performance_txt_three_value_heading = (TextView) findViewById(R.id.performance_txt_three_value_heading);

        // Both spinners share one listener, which tells them apart by view id.
        accountsSpinner.setOnItemSelectedListener(onAccountSelectedListener);
        typeSpinner.setOnItemSelectedListener(onAccountSelectedListener);
        accountsSpinner.setBackgroundColor(
                ColorUtils.adjustAlpha(ContextCompat.getColor(this, R.color.primary), 0.8f));

        // Read before any request is sent, so the header and the fragments have their column
        // definitions when replies arrive.
        mPerformanceColumnModelList = AppConfig.getInstance(this).getInvestmentPerformanceColumns();
        hyphenSign = Utility.getResourceString(this, R.string.hyphen_sign);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys must match the ones read back in onCreate.
        outState.putParcelable("ARG_ACCOUNT", mSelectedAccount);
        outState.putString("EXTRA_SELECTED_TYPE", mSelectedType);
        super.onSaveInstanceState(outState);
    }

    /**
     * Read from the current configuration on each call; layout, fragment choice and the direct
     * requests below all branch on it.
     */
    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void updateUI() {
        try {
            // Only the portrait list fragment has a scroll callback to disable; a table fragment
            // or no fragment is skipped.
            if ((currentFragment != null) && (currentFragment instanceof InvestmentPerformanceFragment)) {
                ((InvestmentPerformanceFragment) currentFragment).disableScrollviewCallback();
            }
            // Landscape gives the table fragment the whole screen by hiding the status bar,
            // toolbar, both spinner rows, the date and both header rows.
            if (isLandscape()) {
                isStatusBar(false);
                toolbar.setVisibility(View.GONE);
                findViewById(R.id.accounts_spinner_layout).setVisibility(View.GONE);
                findViewById(R.id.performance_type_spinner_layout).setVisibility(View.GONE);
                performance_as_of_date.setVisibility(View.GONE);
                performance_heading_layout.setVisibility(View.GONE);
                performance_list_item_layout_heading.setVisibility(View.GONE);
            } else {
                // Portrait shows the status bar again and resets the collapse state through
                // expandView.
                isStatusBar(true);
                expandView();
            }
            // Called after the layout is settled, so the hint sits over the final portrait layout.
            showRotationHintIfNecessary();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showRotationHintIfNecessary() {
        // Shown only in portrait, and only while the stored flag is false; storing true right
        // after the commit keeps it from showing again.
        if (!isLandscape()) {
            boolean isShow = Utility.getSharedPrefBooleanData(this, "key_investment_performance_hint");
            if (!isShow) {
                RotationHintFragment rotationHintFragment = RotationHintFragment.newInstance();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // Added over content_container and put on the back stack, so the back key removes
                // the overlay and leaves this screen in place.
                ft.add(R.id.content_container, rotationHintFragment, "RotationHintFragment");
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
                Utility.setSharedPrefBooleanData(this, "key_investment_performance_hint", true);
            }
        }
    }

    private void getAccountsData() {
        try {
            if (Utility.isNetworkAvailable(this)) {
                // A LinkedHashMap keeps the parameters in the order they are put when the URL is
                // built.
                LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
                // Each flag is sent as "1" or "0"; isPortfolioflag is fixed at "0", and fields
                // asks for only id, number and name.
                parameters.put("isLinkedflag", mIsLinked ? "1" : "0");
                parameters.put("isHeldAwayFlag", mIsHeldAway ? "1" : "0");
                parameters.put("isPortfolioflag", "0");
                parameters.put("fields", "accountId,accountNumber,accountName");
                String url = String.format(
                        "https://mobile.api.example/api/portfolio-accounting-soa/rest/services/user/%s/accounts",
                        ApiConstants.ENTITY_ID);

                StringRequest accountsRequest = new StringRequest(Request.Method.GET, ApiConstants.getURLWithParameters(url,
                        parameters), accountsResponseListener, accountsErrorListener) {
                    // Headers are built when Volley sends the request, not when it is created.
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return Utility.getHeaders(InvestmentPerformanceActivity.this);
                    }
                };
                // Queued under TAG so onDestroy can cancel it; the reply goes to
                // accountsResponseListener or accountsErrorListener, and both hide the progress
                // shown next.
                D2CApplication.getInstance().addToRequestQueue(accountsRequest, TAG);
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

    private void getPerformanceCodeData(Account selectedAccount) {
        try {
            // Without an account number nothing is sent, and the type spinner and fragment stay as
            // they are.
            if (selectedAccount != null && !Utility.isValueNullOrEmpty(selectedAccount.getAccountNumber())) {
                if (Utility.isNetworkAvailable(this)) {
                    LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
                    parameters.put("accNumber", selectedAccount.getAccountNumber());
                    // FIRM_ID is turned into a string by concatenation, since the map holds
                    // strings.
                    parameters.put("firmId", Constants.FIRM_ID + "");
                    parameters.put("entityId", ApiConstants.ENTITY_ID);
                    // The reply comes back through onComplete, which switches on this same URL
                    // literal; the two strings must stay identical, or the reply is ignored and
                    // only the progress is hidden.
                    new ServerAsyncTask(this, "POST",
                            "https://mobile.api.example/api/portfolio-accounting-soa/rest/services/user/performanceCode",
                            parameters, this, false).execute();
                    updateProgress(true);
                } else {
                    Utility.showDialog(this, R.string.internet_connection);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the account level, then every level below it.
     */
    private void updateWithNoData() {
        // A null adapter empties the spinner.
        accountsSpinnerAdapter = null;
        accountsSpinner.setAdapter(accountsSpinnerAdapter);
        updateWithNoDataBelow();
    }

    /**
     * Resets the type spinner, puts hyphens in the header and rebuilds the content fragment with
     * no type, so figures from the earlier account don't remain.
     */
    private void updateWithNoDataBelow() {
        typeSpinnerAdapter = null;
        typeSpinner.setAdapter(typeSpinnerAdapter);
        updateHeaderData(null);
        // The type must be cleared before the rebuild, because getFragment passes mSelectedType
        // along.
        mSelectedType = null;
        updateCurrentFragment();
    }

    /**
     * Second guard behind the response listener: a list left empty after incomplete accounts were
     * dropped ends up here and is treated as no data.
     */
    private void updateAccounts(AccountList accountList) {
        if (accountList != null) {
            List<Account> accounts = accountList.getInvAccountsList();
            if (accounts != null && accounts.size() > 0) {
                setDataToAccountSpinner(accounts);
            } else {
                updateWithNoData();
                Utility.showToastMessage(InvestmentPerformanceActivity.this, R.string.account_selector_error);
            }
        } else {
            updateWithNoData();
            Utility.showToastMessage(InvestmentPerformanceActivity.this, R.string.account_selector_error);
        }
    }

    private void setDataToAccountSpinner(List<Account> accounts) {
        try {
            accountsSpinnerAdapter = new AccountsSpinnerAdapter(InvestmentPerformanceActivity.this, accounts, false);
            accountsSpinner.setAdapter(accountsSpinnerAdapter);
            // The application-wide selection wins, so an account chosen on another screen stays
            // selected. Otherwise the first account is chosen and published as the shared
            // selection.
            if (D2CApplication.SELECTED_ACCOUNT != null) {
                mSelectedAccount = D2CApplication.SELECTED_ACCOUNT;
                accountsSpinner.setSelection(accountsSpinnerAdapter.getPositionForItem(mSelectedAccount));
            } else {
                mSelectedAccount = accounts.get(0);
                D2CApplication.SELECTED_ACCOUNT = mSelectedAccount;
                accountsSpinner.setSelection(0);
            }
            int listSize = accounts.size();
            // A single account leaves nothing to choose, so the spinner is disabled; an empty list
            // never reaches this method, because updateAccounts filters it out.
            if (listSize == 1) {
                accountsSpinner.setEnabled(false);
            } else if (listSize > 1) {
                accountsSpinner.setEnabled(true);
            }
            // The spinner rows are hidden in landscape (see updateUI), and the code list is
            // requested here directly instead of waiting for a user selection.
            if (isLandscape()) {
                getPerformanceCodeData(mSelectedAccount);
            }

        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skipped while the activity is finishing, so no fragment transaction runs on a closing
     * activity; offline, it shows a dialog and keeps the old fragment.
     */
    private void getDependentData() {
        try {
            if (!isFinishing()) {
                if (Utility.isNetworkAvailable(this)) {
                    updateCurrentFragment();
                } else {
                    Utility.showDialog(this, R.string.internet_connection);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last fragment put in the content frame; updateUI checks its type.
     */
    private Fragment currentFragment;

    /**
     * replace removes the earlier fragment from the frame, so one content fragment is shown at a
     * time, built from the current account, flags and type.
     */
    private void updateCurrentFragment() {
        closeDrawerIfOpen();
        currentFragment = getFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.performance_content_frame, currentFragment).commit();
    }

    private Fragment getFragment() {
        Fragment fragment = null;
        // Portrait gets the list fragment with the column definitions. Landscape gets the table
        // fragment, which is not given the column list.
        if (!isLandscape()) {
            fragment = InvestmentPerformanceFragment.newInstance(mSelectedAccount, mPerformanceColumnModelList,
                    mIsLinked, mIsHeldAway, mSelectedType);
        } else {
            fragment = InvestmentPerformanceTableFragment.newInstance(mSelectedAccount,
                    mIsLinked, mIsHeldAway, mSelectedType);
        }
        return fragment;
    }

    /**
     * True while scrolling has hidden the top controls; it lets onScrollChanged act only when the
     * threshold is crossed.
     */
    private boolean collapsed = false;

    /**
     * Takes a vertical scroll offset and compares it with a dimension resolved in pixels. With a
     * threshold of 120 px, scrollY 150 collapses once, 300 does nothing more, and 100 expands
     * again. Ignored in landscape, where the controls are already hidden.
     */
    public void onScrollChanged(int scrollY) {
        if (!isLandscape()) {
            float threshold = getResources().getDimension(R.dimen.my_investments_compact_threshold);

            if (scrollY > threshold) {
                if (!collapsed) {  // threshold reached but not collapsed yet
                    collapseView();
                }
            } else if (scrollY <= threshold) { // threshold not reached
                if (collapsed) { // but it is collapsed
                    expandView();
                }
            }
        }
    }

    /**
     * Hides the action bar, both spinner rows and the date, but leaves the header rows visible so
     * the column titles stay on screen.
     */
    private void collapseView() {
        try {
            collapsed = true;
            getSupportActionBar().hide();
            findViewById(R.id.accounts_spinner_layout).setVisibility(View.GONE);
            findViewById(R.id.performance_type_spinner_layout).setVisibility(View.GONE);
            performance_as_of_date.setVisibility(View.GONE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverse of collapseView; updateUI also calls it to reset portrait after any earlier
     * collapse.
     */
    private void expandView() {
        try {
            collapsed = false;
            getSupportActionBar().show();
            findViewById(R.id.accounts_spinner_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.performance_type_spinner_layout).setVisibility(View.VISIBLE);
            performance_as_of_date.setVisibility(View.VISIBLE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the glossary action to the app bar.
        getMenuInflater().inflate(R.menu.glossary, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // Logs the glossary use with the screen label before the overlay opens; other items go
            // to the base activity.
            case R.id.glossary:
                D2CApplication.getInstance().sendUserAction(getString(R.string.smart_glossary_selected, mLabels.getInvestmentPerformance()));
                showGlossaryFragment();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void showGlossaryFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Placed over content_container and put on the back stack, so back closes it; it receives
        // TAG and a false flag.
        fragmentTransaction.add(R.id.content_container, GlossaryOverlayFragment.
                newInstance(false, InvestmentPerformanceActivity.TAG), "GlossaryOverlayFragment");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    @Override
    public String getNavigationItem() {
        return mLabels.getInvestmentPerformance();
    }

    /**
     * Reads both flags from shared preferences into the inherited fields, then hands them to
     * showToastForLinkedAndHeldAway.
     */
    private void updateLinkedAndHeldAway() {
        mIsLinked = Utility.getSharedPrefBooleanData(this, "key_linked");
        mIsHeldAway = Utility.getSharedPrefBooleanData(this, "key_heldaway");
        showToastForLinkedAndHeldAway(mIsLinked, mIsHeldAway);
    }

    @Override
    public void updateData() {
        updateLinkedAndHeldAway();
        getAccountsData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending requests queued under TAG once the activity is destroyed.
        D2CApplication.getInstance().cancelPendingRequest(TAG);
    }

    @Override
    public void onComplete(String requestUrl, String response) {
        try {
            switch (requestUrl) {
                case "https://mobile.api.example/api/portfolio-accounting-soa/rest/services/user/performanceCode":
                    handlePerformanceCodeData(response);
                    break;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            updateProgress(false);
        }
    }

    private void updatePerformanceCodesSpinner(List<PerformanceCode> performanceCodes) {
        typeSpinnerAdapter = new PerformanceCodeSpinnerAdapter(InvestmentPerformanceActivity.this, performanceCodes);
        typeSpinner.setAdapter(typeSpinnerAdapter);
        // Position 0 makes the first code the default. In landscape, where the spinner row is
        // hidden, the fragment is rebuilt here directly with the current mSelectedType.
        typeSpinner.setSelection(0);
        if (isLandscape()) {
            getDependentData();
        }
    }

    private void handlePerformanceCodeData(String response) {
        try {
            // serializeNulls affects only writing JSON, so parsing here works as with a default
            // Gson.
            Gson gson = new GsonBuilder().serializeNulls().create();
            PerformanceCodeList performanceCodeList = gson.fromJson(response, PerformanceCodeList.class);
            List<PerformanceCode> performanceCodes = performanceCodeList.getPerformanceCodes();
            // Fills the spinner only when the status is success and at least one code came back;
            // any other reply clears the levels below the account.
            if (Utility.isStatusSuccess(performanceCodeList) && performanceCodes != null
                    && performanceCodes.size() > 0) {
                updatePerformanceCodesSpinner(performanceCodes);
            } else {
                updateWithNoDataBelow();
                // A no-data status gets the fixed message; other failures show the server's error
                // text.
                if (Utility.isStatusNoData(performanceCodeList)) {
                    Utility.showToastMessage(InvestmentPerformanceActivity.this, R.string.investment_performance_code_error);
                } else {
                    Utility.showToastMessage(InvestmentPerformanceActivity.this, performanceCodeList.getErrorText());
                }
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            Utility.navigateToLogin(InvestmentPerformanceActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the portrait header row; with null it resets every value and the date to the hyphen
     * placeholder. Column titles are set on every call. It needs at least three column models:
     * entries 0, 1 and 2 give the titles and field keys, and later entries are ignored.
     */
    public void updateHeaderData(InvestmentPerformanceModel performanceModel) {
        try {
            PerformanceColumnModel columnModelOne = mPerformanceColumnModelList.get(0);
            PerformanceColumnModel columnModelTwo = mPerformanceColumnModelList.get(1);
            PerformanceColumnModel columnModelThree = mPerformanceColumnModelList.get(2);
            performance_column_one.setText(columnModelOne.getTitle());
            performance_column_two.setText(columnModelTwo.getTitle());
            performance_column_three.setText(columnModelThree.getTitle());

            if (performanceModel != null) {
                // An empty date leaves the previous text in place instead of a hyphen.
                if (!Utility.isValueNullOrEmpty(performanceModel.getAsOfDate())) {
                    String asOfDate = getResources().getString(R.string.as_of_date, performanceModel.getAsOfDate());
                    performance_as_of_date.setText(asOfDate);
                }
                txt_account_name_heading.setText(performanceModel.getAccountName());

                // Each value is looked up by its column's key; a key that matches no public field
                // yields null, which shows as a hyphen.
                Object performanceOneValue = getRowItemValue(performanceModel, columnModelOne);
                Object performanceTwoValue = getRowItemValue(performanceModel, columnModelTwo);
                Object performanceThreeValue = getRowItemValue(performanceModel, columnModelThree);

                if (performanceOneValue != null) {
                    // The value's toString is parsed by BigDecimal, so it must be a plain decimal.
                    // A field holding 5.23 becomes "5.23", then BigDecimal 5.23, which
                    // FormatHelper formats as a percent.
                    performance_txt_one_value_heading.setText(FormatHelper.formatPercent(new BigDecimal(performanceOneValue.toString())));
                } else {
                    performance_txt_one_value_heading.setText(hyphenSign);
                }
                if (performanceTwoValue != null) {
                    performance_txt_two_value_heading.setText(FormatHelper.formatPercent(new BigDecimal(performanceTwoValue.toString())));
                } else {
                    performance_txt_two_value_heading.setText(hyphenSign);
                }
                if (performanceThreeValue != null) {
                    performance_txt_three_value_heading.setText(FormatHelper.formatPercent(new BigDecimal(performanceThreeValue.toString())));
                } else {
                    performance_txt_three_value_heading.setText(hyphenSign);
                }
            } else {
                // The date line keeps its label and shows the hyphen in place of the date.
                String asOfDate = getResources().getString(R.string.as_of_date, hyphenSign);
                performance_as_of_date.setText(asOfDate);
                txt_account_name_heading.setText(hyphenSign);
                performance_txt_one_value_heading.setText(hyphenSign);
                performance_txt_two_value_heading.setText(hyphenSign);
                performance_txt_three_value_heading.setText(hyphenSign);
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    // Reads the model's public field named by the column key via reflection.
    private Object getRowItemValue(InvestmentPerformanceModel performanceModel, PerformanceColumnModel columnModel) {
        // getField finds only public fields, including inherited ones, and matches the key
        // case-sensitively; a primitive field comes back boxed.
        try {
            Class<? extends InvestmentPerformanceModel> classObject = performanceModel.getClass();
            return classObject.getField(columnModel.getKey()).get(performanceModel);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        // Reached only when the lookup above failed.
        return null;
    }

    /**
     * Shared by both spinners; the view id decides whether an account or a code was chosen.
     */
    private final AdapterView.OnItemSelectedListener onAccountSelectedListener =
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    switch (parent.getId()) {
                        case R.id.accounts_spinner:
                            // An account choice publishes the shared selection, resets the chrome
                            // and asks for that account's codes; the content fragment is rebuilt
                            // later, from the code reply.
                            mSelectedAccount = accountsSpinnerAdapter.getItem(position);
                            D2CApplication.SELECTED_ACCOUNT = mSelectedAccount;
                            updateUI();
                            getPerformanceCodeData(mSelectedAccount);
                            break;
                        case R.id.performance_type_spinner:
                            // A code choice stores the code string, rebuilds the fragment, then
                            // logs the code's description with the screen label.
                            PerformanceCode performanceCode = typeSpinnerAdapter.getItem(position);
                            mSelectedType = performanceCode.getPerformanceCode();
                            getDependentData();
                            D2CApplication.getInstance().sendUserAction(getString(R.string.
                                    investment_performance_code_filter_change,
                                    performanceCode.getPerformanceCodeDesc(), mLabels.getInvestmentPerformance()));
                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            };

    /**
     * Parses the account list. JSON errors send the user to login, other exceptions are printed,
     * and progress is hidden on every path.
     */
    private Response.Listener<String> accountsResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                Gson gson = new GsonBuilder().serializeNulls().create();
                AccountList accountList = gson.fromJson(response, AccountList.class);
                // Filtering runs only on a successful, non-empty list; anything else clears every
                // level and shows a message.
                if (Utility.isStatusSuccess(accountList) && accountList.getInvAccountsList() != null && accountList.getInvAccountsList().size() > 0) {
                    List<Account> accounts = accountList.getInvAccountsList();
                    // Drop accounts missing an id, number or name
                    for (int i = 0; i < accounts.size(); i++) {
                        Account account = accounts.get(i);
                        if (Utility.isValueNullOrEmpty(account.getAccountId() + "")
                                || Utility.isValueNullOrEmpty(account.getAccountNumber())
                                || Utility.isValueNullOrEmpty(account.getAccountName())) {
                            // Entries are nulled in place rather than removed inside the loop,
                            // since removal would shift the indexes and skip the next entry.
                            accounts.set(i, null);
                        }
                    }
                    accountList.setInvAccountsList(accounts);
                    // Collections.singleton(null) makes removeAll strip every null entry in one
                    // pass; [A, null, C] becomes [A, C].
                    accountList.getInvAccountsList().removeAll(Collections.singleton(null));
                    updateAccounts(accountList);
                } else {
                    updateWithNoData();
                    // A null list or a no-data status gets the fixed message; other failures show
                    // the server's error text.
                    if (accountList == null || Utility.isStatusNoData(accountList)) {
                        Utility.showToastMessage(InvestmentPerformanceActivity.this, R.string.account_selector_error);
                    } else {
                        Utility.showToastMessage(InvestmentPerformanceActivity.this, accountList.getErrorText());
                    }
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                Utility.navigateToLogin(InvestmentPerformanceActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                updateProgress(false);
            }
        }
    };
    /**
     * On a network or HTTP failure, hides progress and hands the error to the shared dialog
     * helper; the spinners keep their previous content.
     */
    private Response.ErrorListener accountsErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            updateProgress(false);
            Utility.showUnAuthErrorDialog(volleyError, InvestmentPerformanceActivity.this);
        }
    };
}
