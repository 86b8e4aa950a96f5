/*
 * Shows a screen where the user picks one account, grouped into "CAA" and "SBLOC" sections, and
 * sees a summary header for it and a detail fragment below. onCreate restores the selected account
 * and the two filter indices, reads the linked and held-away flags, builds the views and requests
 * the account list. onComplete routes each server response by its request URL to handlers that
 * fill the picker or the header. Picking an account requests header data for its type and rebuilds
 * the content fragment from the shared state fields. Orientation and scrolling decide which header
 * parts are visible, and "SBLOC" accounts lock the screen to portrait.
 */
package com.lanvavel.swp.d2caccounts.caa;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.lanvavel.swp.d2caccounts.D2CApplication;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.arcotlogin.IAsyncCaller;
import com.lanvavel.swp.d2caccounts.glossary.GlossaryOverlayFragment;
import com.lanvavel.swp.d2caccounts.model.CaaList;
import com.lanvavel.swp.d2caccounts.model.CaaSblocAccount;
import com.lanvavel.swp.d2caccounts.model.CaaSblocAccountList;
import com.lanvavel.swp.d2caccounts.model.CaaSblocModel;
import com.lanvavel.swp.d2caccounts.model.SblocDetails;
import com.lanvavel.swp.d2caccounts.model.SblocSummary;
import com.lanvavel.swp.d2caccounts.navigationdrawer.BaseNavigationDrawerActivity;
import com.lanvavel.swp.d2caccounts.navigationdrawer.IUpdateActivity;
import com.lanvavel.swp.d2caccounts.transactions.TransactionsDateSpinnerAdapter;
import com.lanvavel.swp.d2caccounts.transactions.TransactionsTypeSpinnerAdapter;
import com.lanvavel.swp.d2caccounts.utils.ApiConstants;
import com.lanvavel.swp.d2caccounts.utils.ColorUtils;
import com.lanvavel.swp.d2caccounts.utils.FormatHelper;
import com.lanvavel.swp.d2caccounts.utils.ServerAsyncTask;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class CaaSblocActivity extends BaseNavigationDrawerActivity implements IUpdateActivity, IAsyncCaller {

    public static final String TAG = CaaSblocActivity.class.getSimpleName();

    //Hold the Selected Caa Account details
    private CaaSblocAccount mCaaSblocAccount;
    /**
     * Static, so it outlives any single instance of this activity; setDataToAccountSpinner passes
     * it to the adapter to reselect the same account number whenever the picker is rebuilt.
     */
    public static String mSelectedCaaSblocAccount = null;
    /**
     * Set to null by updateWithNoData, which also empties the picker; any code reading it must
     * allow for that.
     */
    public CaaSblocAccountsSpinnerAdapter mCaaSblocAccountsSpinnerAdapter;
    private Spinner accountsSpinner, typeSpinner, dateSpinner;
    public LinearLayout mLlyParent;
    private LinearLayout transactions_spinner_root_layout, transactions_spinner_layout;
    private TextView caa_sbloc_heading, caa_sbloc_as_of_date, current_cash_label, current_cash_value;
    private TextView target_min_max_used_amount_label, used_amount_value, min_value, max_value, interest_rate_label, interest_rate_value, caa_sbloc_list_heading;
    private LinearLayout lly_min, lly_max;
    /**
     * The fragment last put into caa_sbloc_content_frame, by either updateCurrentFragment or
     * setSblocHeaderData; updateUI inspects it before changing the layout.
     */
    private Fragment currentFragment;
    //Filters Selection
    private int mSelectedTypeIndex = 0;
    private int mSelectedDateIndex = 0;
    private TransactionsTypeSpinnerAdapter typeSpinnerAdapter;
    private TransactionsDateSpinnerAdapter dateSpinnerAdapter;

    /**
     * @param context - Context instance
     * @return - returns Intent object.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, CaaSblocActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved values are restored before initUi, because the filter spinner setup selects
        // mSelectedTypeIndex and mSelectedDateIndex. The flags are read before the request,
        // because getAccountsData sends mIsLinked.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caa);
        if (savedInstanceState != null) {
            // These three keys must match those written in onSaveInstanceState, or the restored
            // values fall back to null and 0.
            mCaaSblocAccount = savedInstanceState.getParcelable("ARG_ACCOUNT");
            mSelectedTypeIndex = savedInstanceState.getInt("EXTRA_SELECTED_TYPE");
            mSelectedDateIndex = savedInstanceState.getInt("EXTRA_SELECTED_DATE");
        }
        updateLinkedAndHeldAway();
        initUi();
        if (Utility.isNetworkAvailable(CaaSblocActivity.this)) {
            getAccountsData();
        } else {
            Utility.showDialog(CaaSblocActivity.this, R.string.internet_connection);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, so the header, toolbar and margins are laid
        // out for whatever orientation is current at that moment.
        updateAppBarTitle(mLabels.getCashAccessAccounts());
        updateUI();
    }

    /**
     * Initialize UI
     */
    private void initUi() {
        // Every view field is looked up here once; the other methods assume initUi has already run
        // and these fields are set.
        mLlyParent = (LinearLayout) findViewById(R.id.llyParent);
        accountsSpinner = (Spinner) findViewById(R.id.accounts_spinner);
        typeSpinner = (Spinner) findViewById(R.id.type_spinner);
        dateSpinner = (Spinner) findViewById(R.id.date_spinner);

        transactions_spinner_root_layout = (LinearLayout) findViewById(R.id.transactions_spinner_root_layout);
        transactions_spinner_layout = (LinearLayout) findViewById(R.id.transactions_spinner_layout);

        caa_sbloc_heading = (TextView) findViewById(R.id.caa_sbloc_heading);
        caa_sbloc_as_of_date = (TextView) findViewById(R.id.caa_sbloc_as_of_date);

        current_cash_label = (TextView) findViewById(R.id.current_cash_label);
        current_cash_value = (TextView) findViewById(R.id.current_cash_value);

        target_min_max_used_amount_label = (TextView) findViewById(R.id.target_min_max_used_amount_label);
        used_amount_value = (TextView) findViewById(R.id.used_amount_value);
        lly_min = (LinearLayout) findViewById(R.id.lly_min);
        min_value = (TextView) findViewById(R.id.min_value);
        lly_max = (LinearLayout) findViewById(R.id.lly_max);
        max_value = (TextView) findViewById(R.id.max_value);

        interest_rate_label = (TextView) findViewById(R.id.interest_rate_label);
        interest_rate_value = (TextView) findViewById(R.id.interest_rate_value);

        caa_sbloc_list_heading = (TextView) findViewById(R.id.caa_sbloc_list_heading);

        // One listener serves all three spinners; onAccountSelectedListener tells them apart by
        // the spinner's view id.
        accountsSpinner.setOnItemSelectedListener(onAccountSelectedListener);
        typeSpinner.setOnItemSelectedListener(onAccountSelectedListener);
        dateSpinner.setOnItemSelectedListener(onAccountSelectedListener);

        // Each spinner gets the primary color with alpha scaled by 0.8 through
        // ColorUtils.adjustAlpha.
        accountsSpinner.setBackgroundColor(ColorUtils.adjustAlpha(ContextCompat.getColor(CaaSblocActivity.this, R.color.primary), 0.8F));
        typeSpinner.setBackgroundColor(ColorUtils.adjustAlpha(ContextCompat.getColor(CaaSblocActivity.this, R.color.primary), 0.8F));
        dateSpinner.setBackgroundColor(ColorUtils.adjustAlpha(ContextCompat.getColor(CaaSblocActivity.this, R.color.primary), 0.8F));
        setDataToTypeSpinners();
        setDataToDateSpinners();
    }

    /*
    Data Type Spinner
     */

    /**
     * Set the Type data to spinner.
     */
    private void setDataToTypeSpinners() {
        // Arrays.asList gives a fixed-size list backed by the resource array, so the adapter sees
        // the filter entries in resource order.
        String[] typeArrayData = getResources().getStringArray(R.array.caa_type_filter);
        typeSpinnerAdapter = new TransactionsTypeSpinnerAdapter(CaaSblocActivity.this, Arrays.asList(typeArrayData));
        typeSpinner.setAdapter(typeSpinnerAdapter);
        // Restores the saved type filter; the index must stay within the array length, so changing
        // caa_type_filter can invalidate indices saved earlier.
        typeSpinner.setSelection(mSelectedTypeIndex);
    }

    /**
     * Set the Date data to spinner.
     */
    private void setDataToDateSpinners() {
        String[] dateArrayData = getResources().getStringArray(R.array.caa_date_filter);
        // Unlike the type adapter, this adapter takes the raw array rather than a list.
        dateSpinnerAdapter = new TransactionsDateSpinnerAdapter(CaaSblocActivity.this, dateArrayData);
        dateSpinner.setAdapter(dateSpinnerAdapter);
        dateSpinner.setSelection(mSelectedDateIndex);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The account is stored as a Parcelable; onCreate reads it back under the same key to
        // rebuild the selection state.
        outState.putParcelable("ARG_ACCOUNT", mCaaSblocAccount);
        outState.putInt("EXTRA_SELECTED_TYPE", mSelectedTypeIndex);
        outState.putInt("EXTRA_SELECTED_DATE", mSelectedDateIndex);
        super.onSaveInstanceState(outState);
    }

    /**
     * Check for landscape mode.
     *
     * @return - true or false based on screen layout.
     */
    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * this method is responsible to update UI according to screen orientation
     */
    private void updateUI() {
        try {
            // Calls disableScrollviewCallback on the detail fragment before visibility and margins
            // change; the table fragment used in landscape is left alone.
            if (currentFragment != null) {
                if (currentFragment instanceof CaaSblocDetailFragment) {
                    ((CaaSblocDetailFragment) currentFragment).disableScrollviewCallback();
                }
            }
            if (isLandscape()) {
                // Landscape hides the status bar, toolbar, account picker and all headings, so
                // only the filter row and the content frame remain.
                isStatusBar(false);
                toolbar.setVisibility(View.GONE);
                findViewById(R.id.accounts_spinner_layout).setVisibility(View.GONE);
                findViewById(R.id.caa_sbloc_heading_layout).setVisibility(View.GONE);
                caa_sbloc_heading.setVisibility(View.GONE);
                caa_sbloc_as_of_date.setVisibility(View.GONE);
                caa_sbloc_list_heading.setVisibility(View.GONE);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) transactions_spinner_layout.getLayoutParams();
                // In landscape the filter row uses the bottom margin for its top as well, where
                // portrait uses accounts_spinner_margin_top.
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.accounts_spinner_margin_bottom);
                params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.accounts_spinner_margin_bottom);
                params.leftMargin = getResources().getDimensionPixelSize(R.dimen.accounts_spinner_margin_left);
                params.rightMargin = getResources().getDimensionPixelSize(R.dimen.accounts_spinner_margin_right);
                transactions_spinner_layout.setLayoutParams(params);
            } else {
                // Portrait goes through expandView, which also resets collapsed to false and shows
                // the action bar and headings again.
                isStatusBar(true);
                expandView();
                // The cast requires the filter row's parent to be a LinearLayout; any other parent
                // type would throw and be caught by the generic catch below.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) transactions_spinner_layout.getLayoutParams();
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.accounts_spinner_margin_top);
                params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.accounts_spinner_margin_bottom);
                params.leftMargin = getResources().getDimensionPixelSize(R.dimen.accounts_spinner_margin_left);
                params.rightMargin = getResources().getDimensionPixelSize(R.dimen.accounts_spinner_margin_right);
                transactions_spinner_layout.setLayoutParams(params);
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * update Screen Orientation by Account Type
     */
    private void updateScreenOrientation() {
        // "SBLOC" accounts force portrait, and all other types release the lock with UNSPECIFIED.
        // With no account selected, the current request is left as it is.
        if (mCaaSblocAccount != null) {
            if (mCaaSblocAccount.getAccountType().equalsIgnoreCase("SBLOC")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }

    /**
     * Show or Hide the Type Filter Spinner UI for CashAccess Screen
     *
     * @param isShow - true if call for show
     */
    public void updateTypeFiltersUi(boolean isShow) {
        // getHeaderData shows this row for "CAA" and hides it for "SBLOC", because only the "CAA"
        // content uses the type and date filters.
        if (isShow) {
            transactions_spinner_root_layout.setVisibility(View.VISIBLE);
        } else {
            transactions_spinner_root_layout.setVisibility(View.GONE);
        }
    }

    /**
     * True after collapseView and false after expandView; onScrollChanged uses it so each scroll
     * event does not redo the same visibility changes.
     */
    private boolean collapsed = false;

    /**
     * Interface callback for scroll in fragment.
     *
     * @param scrollY - Scroll position
     */
    public void onScrollChanged(final int scrollY) {
        // Collapsing is only done in portrait. The threshold is a dimension in pixels: if it were
        // 120, scrollY 121 with collapsed false collapses, later events above 120 do nothing, and
        // scrolling back to 120 or less expands once.
        if (!isLandscape()) {
            float threshold = getResources().getDimension(R.dimen.my_investments_compact_threshold);
            if (scrollY > threshold && !collapsed) {
                collapseView();
            } else if (scrollY <= threshold && collapsed) {
                expandView();
            }
        }
    }

    /**
     * collapseView - Collapse the view
     */
    private void collapseView() {
        try {
            // The flag is set before the view changes, so a later exception caught below still
            // leaves collapsed true.
            collapsed = true;
            getSupportActionBar().hide();
            // The action bar, shadow, filter row and headings are hidden, and the picker's margins
            // are zeroed so it sits flush at the top of the screen.
            findViewById(R.id.accounts_spinner_shadow).setVisibility(View.GONE);
            transactions_spinner_root_layout.setVisibility(View.GONE);
            caa_sbloc_heading.setVisibility(View.GONE);
            caa_sbloc_as_of_date.setVisibility(View.GONE);
            caa_sbloc_list_heading.setVisibility(View.GONE);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) accountsSpinner.getLayoutParams();
            params.topMargin = 0;
            params.bottomMargin = 0;
            params.leftMargin = 0;
            params.rightMargin = 0;
            accountsSpinner.setLayoutParams(params);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * expandView - Expand the view
     */
    private void expandView() {
        try {
            collapsed = false;
            getSupportActionBar().show();
            findViewById(R.id.accounts_spinner_shadow).setVisibility(View.VISIBLE);
            findViewById(R.id.caa_sbloc_heading_layout).setVisibility(View.VISIBLE);
            // Matches getHeaderData: the filter row comes back only when the selected account is
            // not "SBLOC", and it also comes back when no account is selected yet.
            transactions_spinner_root_layout.setVisibility(mCaaSblocAccount != null && "SBLOC".equalsIgnoreCase(mCaaSblocAccount.getAccountType()) ? View.GONE : View.VISIBLE);

            caa_sbloc_heading.setVisibility(View.VISIBLE);
            caa_sbloc_as_of_date.setVisibility(View.VISIBLE);
            caa_sbloc_list_heading.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) accountsSpinner.getLayoutParams();
            // Restores the picker margins from the same dimensions used in updateUI's portrait
            // branch, undoing the zero margins set in collapseView.
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.accounts_spinner_margin_top);
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.accounts_spinner_margin_bottom);
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.accounts_spinner_margin_left);
            params.rightMargin = getResources().getDimensionPixelSize(R.dimen.accounts_spinner_margin_right);
            accountsSpinner.setLayoutParams(params);

        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the glossary menu; returning true makes the menu appear.
        getMenuInflater().inflate(R.menu.glossary, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.glossary:
                //////GA_Track:// User action - glossary tapped
                D2CApplication.getInstance().sendUserAction(getString(R.string.smart_glossary_selected, mLabels.getCashAccessAccounts()));
                showGlossaryFragment();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Show the glossary overlay to user.
     */
    private void showGlossaryFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The overlay is added above the current content rather than replacing it. It goes on the
        // back stack, so Back removes only the overlay.
        fragmentTransaction.add(R.id.content_container, GlossaryOverlayFragment.newInstance(false, CaaSblocActivity.class.getSimpleName()), GlossaryOverlayFragment.class.getSimpleName());
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Selection listener for the account, type and date spinners
     */
    private final AdapterView.OnItemSelectedListener onAccountSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {
            try {
                switch (parent.getId()) {
                    case R.id.accounts_spinner:
                        // For the picker, the order matters: store the account and its number,
                        // request the orientation for its type, re-apply the layout, then fetch
                        // header data and rebuild the content fragment.
                        mCaaSblocAccount = mCaaSblocAccountsSpinnerAdapter.getItem(pos);
                        mSelectedCaaSblocAccount = mCaaSblocAccount.getcAASblocAccNumber();
                        updateScreenOrientation();
                        updateUI();
                        getDependentData();
                        break;
                    case R.id.type_spinner:
                        // A new type index rebuilds the content fragment with that filter. For the
                        // event label, index 0 is logged with the all_types string instead of the
                        // adapter's item text.
                        mSelectedTypeIndex = pos;
                        updateCurrentFragment();
                        //////GA_Track:// User action - Transaction type filter selected (filter,account_type)
                        D2CApplication.getInstance().sendUserAction(getString(R.string.transaction_type_filter_change, mSelectedTypeIndex == 0 ? getString(R.string.all_types) : typeSpinnerAdapter.getItem(mSelectedTypeIndex),
                                mLabels.getCashAccessAccounts()));
                        break;
                    case R.id.date_spinner:
                        // A new date index rebuilds the content fragment in the same way, and the
                        // date adapter's item text becomes the event label.
                        mSelectedDateIndex = pos;
                        updateCurrentFragment();
                        //////GA_Track:// User action - Transaction time horizon filter selected (filter,account_type)
                        D2CApplication.getInstance().sendUserAction(getString(R.string.transaction_time_horizon_filter_change, dateSpinnerAdapter.getItem(mSelectedDateIndex),
                                mLabels.getCashAccessAccounts()));
                        break;
                }

            } catch (NullPointerException npe) {
                npe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNothingSelected(final AdapterView<?> parent) {}
    };

    /*
    CAA Accounts
     */

    /**
     * Get the Account list.
     */
    private void getAccountsData() {
        try {
            // The POST carries linkedFlag as "1" or "0" from mIsLinked, roundedFlag "1" and the
            // entity id. The reply comes back through onComplete, where the progress indicator
            // shown just after is hidden again.
            if (Utility.isNetworkAvailable(this)) {
                LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
                parameters.put("linkedFlag", mIsLinked ? "1" : "0");
                parameters.put("roundedFlag", "1");
                parameters.put("entityId", ApiConstants.ENTITY_ID);
                new ServerAsyncTask(CaaSblocActivity.this, "POST",
                        "https://mobile.portal.example/api/portfolio-accounting-soa/rest/services/user/caaSblocAccounts",
                        parameters, this, false).execute();
                updateProgress(true);
            } else {
                Utility.showDialog(this, R.string.internet_connection);
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * this method get the shared preference for the linked and held away
     */
    private void updateLinkedAndHeldAway() {
        // Both flags come from shared preferences; mIsLinked goes into every request and both
        // flags go into every content fragment.
        mIsLinked = Utility.getSharedPrefBooleanData(this, "key_linked");
        mIsHeldAway = Utility.getSharedPrefBooleanData(this, "key_heldaway");
    }

    @Override
    public void updateData() {
        // Called through IUpdateActivity: the flags are re-read first so the new account list
        // request uses the current linked setting.
        updateLinkedAndHeldAway();
        getAccountsData();
    }

    @Override
    public String getNavigationItem() {
        return mLabels.getCashAccessAccounts();
    }

    @Override
    public void onComplete(String requestUrl, final String serverResponse) {
        try {
            // Routing depends on the request URL exactly matching the string passed to
            // ServerAsyncTask; an unmatched URL does nothing here.
            switch (requestUrl) {
                case "https://mobile.portal.example/api/portfolio-accounting-soa/rest/services/user/caaSblocAccounts":
                    handleAccountsData(serverResponse);
                    break;
                case "https://mobile.portal.example/api/portfolio-accounting-soa/rest/services/user/cashAccessAcc":
                    handleCaaData(serverResponse);
                    break;
                case "https://mobile.portal.example/api/portfolio-accounting-soa/rest/services/user/sblocDetails":
                    handleSblocData(serverResponse);
                    break;
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block hides progress after every response, even one whose handler
            // throws.
            updateProgress(false);
        }
    }

    /**
     * handleAccountsData this method will parse the JSON response from the server on success
     *
     * @param serverResponse The server response
     */
    private void handleAccountsData(String serverResponse) {
        try {
            Gson gson = new GsonBuilder().serializeNulls().create();
            // Gson returns null when the response is null, so the next line then throws a
            // NullPointerException and lands in the catch that shows the no-data state.
            CaaSblocAccountList caaSblocAccountList = gson.fromJson(serverResponse, CaaSblocAccountList.class);
            final List<CaaSblocAccount> caaSblocAccounts = caaSblocAccountList.getCaaSblocAccounts();
            // Accounts are only processed when the status is success and the list has at least one
            // entry; otherwise the picker is cleared and a toast is shown.
            if (Utility.isStatusSuccess(caaSblocAccountList) && caaSblocAccounts != null && caaSblocAccounts.size() > 0) {
                for (int i = 0; i < caaSblocAccounts.size(); i++) {
                    CaaSblocAccount caaSblocAccount = caaSblocAccounts.get(i);
                    // Entries lacking a type or an account number are overwritten with null during
                    // the loop and removed in one pass afterwards, so no indices shift mid-loop.
                    // For example [A, B without type, C] becomes [A, null, C] and then [A, C].
                    if (Utility.isValueNullOrEmpty(caaSblocAccount.getAccountType()) || Utility.isValueNullOrEmpty(caaSblocAccount.getcAASblocAccNumber())) {
                        caaSblocAccounts.set(i, null);
                    }
                }
                caaSblocAccountList.setCaaSblocAccounts(caaSblocAccounts);
                //Remove Null values
                caaSblocAccountList.getCaaSblocAccounts().removeAll(Collections.singleton(null));
                updateAccounts(caaSblocAccountList);
            } else {
                updateWithNoData();
                // A no-data status shows the generic account selector message; any other failure
                // shows the server's own error text.
                if (Utility.isStatusNoData(caaSblocAccountList)) {
                    Utility.showToastMessage(this, R.string.account_selector_error);
                } else {
                    Utility.showToastMessage(this, caaSblocAccountList.getErrorText());
                }
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            updateWithNoData();
            Utility.showToastMessage(this, R.string.account_selector_error);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            // A response that is not valid JSON for this model sends the user to the login screen.
            Utility.navigateToLogin(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When data not available, clear the account selector and hide the header UI
     */
    private void updateWithNoData() {
        // Passing null to setAdapter empties the picker. The content fragment is still rebuilt
        // from whatever mCaaSblocAccount currently holds.
        mCaaSblocAccountsSpinnerAdapter = null;
        accountsSpinner.setAdapter(mCaaSblocAccountsSpinnerAdapter);
        updateHeaderWithNoData();
        updateCurrentFragment();
    }

    /**
     * Update the Account selector.
     *
     * @param caaSblocAccountList - List of caa sbloc account.
     */
    private void updateAccounts(CaaSblocAccountList caaSblocAccountList) {
        // Both the null-list case and the empty-list case end in the no-data state with the same
        // toast.
        if (caaSblocAccountList != null) {
            List<CaaSblocAccount> caaSblocAccounts = caaSblocAccountList.getCaaSblocAccounts();
            //Set the data to the spinner
            if (caaSblocAccounts != null && caaSblocAccounts.size() > 0) {
                setDataToAccountSpinner(caaSblocAccounts);
            } else {
                updateWithNoData();
                Utility.showToastMessage(this, R.string.account_selector_error);
            }
        } else {
            updateWithNoData();
            Utility.showToastMessage(this, R.string.account_selector_error);
        }
    }

    /**
     * Set the Accounts Data to the Account picker spinner
     *
     * @param caaSblocAccounts - List of all account.
     */
    private void setDataToAccountSpinner(List<CaaSblocAccount> caaSblocAccounts) {
        try {

            // Header rows are CaaSblocAccount objects with only a name and the header flag set;
            // the adapter is expected to tell them apart from real accounts through that flag.
            CaaSblocAccount caaHeader = new CaaSblocAccount();
            caaHeader.setHeader(true);
            caaHeader.setcAASblocAccName(Utility.getResourceString(this, R.string.cash_access_checking_accounts));

            CaaSblocAccount sblocHeader = new CaaSblocAccount();
            sblocHeader.setHeader(true);
            sblocHeader.setcAASblocAccName(Utility.getResourceString(this, R.string.securities_backed_line_of_credit_accounts));

            int listSize = caaSblocAccounts.size();
            List<CaaSblocAccount> caaAccountsFinal = new ArrayList<CaaSblocAccount>();
            for (int i = 0; i < listSize; i++) {
                CaaSblocAccount caaAccount = caaSblocAccounts.get(i);
                // Every real account is explicitly marked as not a header, so a leftover flag
                // cannot turn it into a section title.
                caaAccount.setHeader(false);
                // Only the types "CAA" and "SBLOC", in any letter case, are kept; accounts of any
                // other type are dropped from the picker.
                if (caaAccount.getAccountType().equalsIgnoreCase("CAA")) {
                    caaAccountsFinal.add(caaAccount);
                }
            }

            List<CaaSblocAccount> sblocAccountsFinal = new ArrayList<CaaSblocAccount>();
            for (int i = 0; i < listSize; i++) {
                CaaSblocAccount sblocAccount = caaSblocAccounts.get(i);
                sblocAccount.setHeader(false);
                if (sblocAccount.getAccountType().equalsIgnoreCase("SBLOC")) {
                    sblocAccountsFinal.add(sblocAccount);
                }
            }

            if (caaAccountsFinal.size() > 0) {
                // Each section title goes in front of its group, so a group of size 1 here means a
                // title with no accounts under it.
                caaAccountsFinal.add(0, caaHeader);
            }
            if (sblocAccountsFinal.size() > 0) {
                sblocAccountsFinal.add(0, sblocHeader);
            }

            // The input list is cleared and refilled, so it becomes the adapter's data. For input
            // [S1, C1, C2] the result is [CAA title, C1, C2, SBLOC title, S1].
            caaSblocAccounts.clear();
            if (caaAccountsFinal.size() > 1) {
                caaSblocAccounts.addAll(caaAccountsFinal);
            }

            if (sblocAccountsFinal.size() > 1) {
                caaSblocAccounts.addAll(sblocAccountsFinal);
            }

            mCaaSblocAccountsSpinnerAdapter = new CaaSblocAccountsSpinnerAdapter(CaaSblocActivity.this, caaSblocAccounts);
            accountsSpinner.setAdapter(mCaaSblocAccountsSpinnerAdapter);
            // Selects the row for mSelectedCaaSblocAccount, the account number kept from the last
            // selection, which may come from an earlier instance of the activity.
            accountsSpinner.setSelection(mCaaSblocAccountsSpinnerAdapter.getPositionForItem(mSelectedCaaSblocAccount));
            // The new size counts the title rows. At 0 neither branch runs, so the picker keeps
            // its previous enabled state.
            listSize = caaSblocAccounts.size();
            if (listSize == 1) {
                accountsSpinner.setEnabled(false);
            } else if (listSize > 1) {
                accountsSpinner.setEnabled(true);
            }
            if (isLandscape()) {
                // In landscape, dependent data is also fetched directly here, in addition to any
                // fetch started by the selection listener.
                getDependentData();
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get data of dependent views of account selector
     */
    private void getDependentData() {
        try {
            // Nothing is requested once the activity is finishing, which avoids network calls and
            // fragment commits during teardown.
            if (!isFinishing()) {
                if (Utility.isNetworkAvailable(this)) {
                    // The header request starts first. The content fragment is replaced right
                    // away, without waiting for the header response.
                    getHeaderData();
                    updateCurrentFragment();
                } else {
                    Utility.showDialog(this, R.string.internet_connection);
                }
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Update the currentFragment
     */
    private void updateCurrentFragment() {
        // The drawer is closed, then the content frame is replaced with a new fragment built from
        // the current account and filters. Plain commit is used, unlike setSblocHeaderData.
        closeDrawerIfOpen();
        currentFragment = getFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.caa_sbloc_content_frame, currentFragment).commit();
    }

    /**
     * getFragment
     *
     * @return - Create the caa sbloc list fragment
     */
    private Fragment getFragment() {
        // Portrait gets the scrolling detail fragment with no linked-account list (the last
        // argument is null); landscape gets the table fragment, which takes no such argument.
        return !isLandscape() ? CaaSblocDetailFragment.newInstance(mCaaSblocAccount, mIsLinked, mIsHeldAway, mSelectedTypeIndex, mSelectedDateIndex, null) : CaaTableFragment.newInstance(mCaaSblocAccount, mIsLinked, mIsHeldAway, mSelectedTypeIndex, mSelectedDateIndex);
    }

    /**
     * setCaaHeaderData
     *
     * @param cashAccessAccountList - List of CaaList
     */
    private void setCaaHeaderData(List<CaaSblocModel> cashAccessAccountList) {

        // Header views stay hidden in landscape, matching updateUI, but their texts are still
        // updated below.
        if (isLandscape()) {
            showConstantHeaderView(View.GONE);
        } else {
            showConstantHeaderView(View.VISIBLE);
        }
        caa_sbloc_heading.setText(Utility.getResourceString(this, R.string.cash_access_checking_account));
        current_cash_label.setText(Utility.getResourceString(this, R.string.current_cash));
        target_min_max_used_amount_label.setText(Utility.getResourceString(this, R.string.target_min_max));
        caa_sbloc_list_heading.setText(Utility.getResourceString(this, R.string.cash_transactions));
        lly_min.setVisibility(View.VISIBLE);
        lly_max.setVisibility(View.VISIBLE);
        // The used amount belongs to the "SBLOC" header; it is hidden and cleared so a value from
        // a previously selected "SBLOC" account does not stay on screen.
        used_amount_value.setVisibility(View.GONE);
        used_amount_value.setText("");

        // Only the first model in the list feeds the header; any further entries are ignored here.
        if (cashAccessAccountList != null && cashAccessAccountList.get(0) != null) {
            CaaSblocModel caaSblocModel = cashAccessAccountList.get(0);
            if (caaSblocModel != null) {
                // The as-of text changes only when a date is present; otherwise the previous
                // account's date remains.
                if (!Utility.isValueNullOrEmpty(caaSblocModel.getAsOnDate())) {
                    String asOnDate = getResources().getString(R.string.as_of_date, caaSblocModel.getAsOnDate());
                    caa_sbloc_as_of_date.setText(asOnDate);
                }
                // Amounts go through FormatHelper.formatCurrency and the rate through
                // formatPercent; the label texts were already set above.
                current_cash_value.setText(FormatHelper.formatCurrency(caaSblocModel.getCurrentCashMktValue()));
                min_value.setText(FormatHelper.formatCurrency(caaSblocModel.getTargetMinimum()));
                max_value.setText(FormatHelper.formatCurrency(caaSblocModel.getTargetMaximum()));
                interest_rate_value.setText(FormatHelper.formatPercent(caaSblocModel.getInterestRateApy()));
            }
        }
    }

    /**
     * get data need to update on header
     */
    private void getHeaderData() {
        try {
            if (mCaaSblocAccount != null) {
                // The account type decides which request is sent and whether the filter row shows.
                // Types other than "CAA" and "SBLOC" send no request.
                if (mCaaSblocAccount.getAccountType().equalsIgnoreCase("CAA")) {
                    updateTypeFiltersUi(true);
                    getCaaData();
                } else if (mCaaSblocAccount.getAccountType().equalsIgnoreCase("SBLOC")) {
                    updateTypeFiltersUi(false);
                    getSblocData();
                }
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get the CAA Data
     */
    private void getCaaData() {
        try {
            LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
            // Same parameters as the account list request, plus the selected account number under
            // caaAccNumber.
            parameters.put("linkedFlag", mIsLinked ? "1" : "0");
            parameters.put("roundedFlag", "1");
            parameters.put("caaAccNumber", mCaaSblocAccount.getcAASblocAccNumber());
            parameters.put("entityId", ApiConstants.ENTITY_ID);
            new ServerAsyncTask(CaaSblocActivity.this, "POST",
                    "https://mobile.portal.example/api/portfolio-accounting-soa/rest/services/user/cashAccessAcc",
                    parameters, this, false).execute();
            updateProgress(true);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * handleCaaData will parse the JSON response from the server on success
     *
     * @param serverResponse The server response
     */
    private void handleCaaData(String serverResponse) {
        try {
            Gson gson = new GsonBuilder().serializeNulls().create();
            // Parsing follows the same pattern as handleAccountsData, but failures here leave the
            // picker alone and only affect the header.
            CaaList caaList = gson.fromJson(serverResponse, CaaList.class);
            List<CaaSblocModel> caaModelList = caaList.getCashAccessAccountList();
            if (Utility.isStatusSuccess(caaList) && caaModelList != null && caaModelList.size() > 0) {
                for (int i = 0; i < caaModelList.size(); i++) {
                    CaaSblocModel caaSblocModel = caaModelList.get(i);
                    // An entry is dropped when any of four fields is empty after being turned into
                    // a string by concatenation with "".
                    if (Utility.isValueNullOrEmpty("" + caaSblocModel.getAccountNumber()) || Utility.isValueNullOrEmpty("" + caaSblocModel.getAccountName()) || Utility.isValueNullOrEmpty("" + caaSblocModel.getcAAccountNumber()) || Utility.isValueNullOrEmpty("" + caaSblocModel.getcAAccountName())) {
                        caaModelList.set(i, null);
                    }
                }
                caaList.setCashAccessAccountList(caaModelList);
                //Remove Null values
                caaList.getCashAccessAccountList().removeAll(Collections.singleton(null));
                setCaaHeaderData(caaList.getCashAccessAccountList());
            } else {
                if (Utility.isStatusNoData(caaList)) {
                    // A no-data status shows the fixed details message; any other failure shows
                    // the server's error text.
                    Utility.showToastMessage(this, R.string.caa_details_error);
                } else {
                    Utility.showToastMessage(this, caaList.getErrorText());
                }
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            // As with the other handlers, a response that cannot be parsed sends the user back to
            // the login screen.
            Utility.navigateToLogin(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setSblocHeaderData
     *
     * @param sblocSummary - Sbloc summary object
     */
    private void setSblocHeaderData(SblocSummary sblocSummary) {

        if (isLandscape()) {
            showConstantHeaderView(View.GONE);
        } else {
            showConstantHeaderView(View.VISIBLE);
        }
        caa_sbloc_heading.setText(Utility.getResourceString(this, R.string.securities_backed_line_of_credit));
        // The shared header views are relabelled: the cash label becomes the commitment amount and
        // the min/max label becomes the used amount.
        current_cash_label.setText(Utility.getResourceString(this, R.string.commitment_amount));
        target_min_max_used_amount_label.setText(Utility.getResourceString(this, R.string.used_amount));
        caa_sbloc_list_heading.setText(Utility.getResourceString(this, R.string.sei_linked_accounts));
        // The min and max rows are hidden and cleared so values from a previously selected "CAA"
        // account do not remain.
        lly_min.setVisibility(View.GONE);
        lly_max.setVisibility(View.GONE);
        used_amount_value.setVisibility(View.VISIBLE);
        min_value.setText("");
        max_value.setText("");

        SblocDetails sblocDetails = sblocSummary.getSblocDetail();
        if (sblocDetails != null) {
            // The date is only replaced when present, as in setCaaHeaderData.
            if (!Utility.isValueNullOrEmpty(sblocDetails.getAsOfDate())) {
                String asOnDate = getResources().getString(R.string.as_of_date, sblocDetails.getAsOfDate());
                caa_sbloc_as_of_date.setText(asOnDate);
            }
            current_cash_value.setText(FormatHelper.formatCurrency(sblocDetails.getCommitementAmount()));
            used_amount_value.setText(FormatHelper.formatCurrency(sblocDetails.getUsedAmount()));
            interest_rate_value.setText(FormatHelper.formatPercent(sblocDetails.getInterestRate()));
        }

        // Replaces the fragment that getDependentData has already committed with one that also
        // carries the linked accounts from this response.
        currentFragment = CaaSblocDetailFragment.newInstance(mCaaSblocAccount, mIsLinked, mIsHeldAway, mSelectedTypeIndex, mSelectedDateIndex, sblocSummary.getSwpAccounts());
        // commitAllowingStateLoss lets the commit happen even if the response arrives after the
        // activity has saved its state, where plain commit would throw.
        getSupportFragmentManager().beginTransaction().replace(R.id.caa_sbloc_content_frame, currentFragment).commitAllowingStateLoss();
    }

    /**
     * Get the Sbloc data
     */
    private void getSblocData() {
        try {
            LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
            parameters.put("linkedFlag", mIsLinked ? "1" : "0");
            parameters.put("roundedFlag", "1");
            // Same parameters as the "CAA" request, but the account number is sent under
            // sblocAccNumber.
            parameters.put("sblocAccNumber", mCaaSblocAccount.getcAASblocAccNumber());
            parameters.put("entityId", ApiConstants.ENTITY_ID);

            new ServerAsyncTask(CaaSblocActivity.this, "POST",
                    "https://mobile.portal.example/api/portfolio-accounting-soa/rest/services/user/sblocDetails",
                    parameters, this, false).execute();
            updateProgress(true);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * handleSblocData will parse the JSON response from the server on success
     *
     * @param serverResponse The server response
     */
    private void handleSblocData(String serverResponse) {
        try {
            Gson gson = new GsonBuilder().serializeNulls().create();
            SblocSummary sblocSummary = gson.fromJson(serverResponse, SblocSummary.class);
            // Unlike the other handlers, success alone is enough here; there is no list to filter,
            // and setSblocHeaderData reads the detail object and linked accounts itself.
            if (Utility.isStatusSuccess(sblocSummary)) {
                setSblocHeaderData(sblocSummary);
            } else {
                if (Utility.isStatusNoData(sblocSummary)) {
                    Utility.showToastMessage(this, R.string.sbloc_details_error);
                } else {
                    Utility.showToastMessage(this, sblocSummary.getErrorText());
                }
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            // Invalid JSON sends the user to login, matching the other handlers.
            Utility.navigateToLogin(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When no data to show show empty data UI
     */
    private void updateHeaderWithNoData() {

        // Hides the common header plus the min, max and used-amount views, which
        // showConstantHeaderView itself does not touch.
        showConstantHeaderView(View.GONE);
        lly_min.setVisibility(View.GONE);
        lly_max.setVisibility(View.GONE);
        used_amount_value.setVisibility(View.GONE);
    }

    /**
     * showConstantHeaderView - This method sets the visibility of the common header views
     *
     * @param value - value for visibility.
     */
    private void showConstantHeaderView(int value) {
        // Only the views shared by both account types change here; the min, max and used-amount
        // views are shown or hidden by the type-specific setters.
        caa_sbloc_heading.setVisibility(value);
        caa_sbloc_as_of_date.setVisibility(value);

        current_cash_value.setVisibility(value);
        current_cash_label.setVisibility(value);

        target_min_max_used_amount_label.setVisibility(value);
        interest_rate_label.setVisibility(value);
        interest_rate_value.setVisibility(value);

        caa_sbloc_list_heading.setVisibility(value);
    }
}
