/*
 * Displays a chart of investment value for one chosen account or for all accounts, with a heading
 * that shows market value, cash and a gain/loss figure. onCreate restores the selected account
 * from saved state or from the launching intent, reads the linked and held-away flags, and
 * requests the account list. A successful reply drops incomplete accounts, fills the spinner and
 * calls getDependentData. getDependentData then requests the heading figures and swaps in a new
 * ChartFragment for the current account, and picking a spinner entry runs the same path. The
 * selection is held both in mSelectedAccount and in D2CApplication.SELECTED_ACCOUNT, and the
 * latter decides the spinner position after each reload.
 */
package com.lanvavel.swp.d2caccounts.charting;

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
import android.widget.ImageView;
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
import com.lanvavel.swp.d2caccounts.glossary.GlossaryOverlayFragment;
import com.lanvavel.swp.d2caccounts.model.Account;
import com.lanvavel.swp.d2caccounts.model.AccountList;
import com.lanvavel.swp.d2caccounts.model.GainLossModel;
import com.lanvavel.swp.d2caccounts.navigationdrawer.BaseNavigationDrawerActivity;
import com.lanvavel.swp.d2caccounts.navigationdrawer.IUpdateActivity;
import com.lanvavel.swp.d2caccounts.utils.ApiConstants;
import com.lanvavel.swp.d2caccounts.utils.ColorUtils;
import com.lanvavel.swp.d2caccounts.utils.Constants;
import com.lanvavel.swp.d2caccounts.utils.FormatHelper;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the value of the user's investments over time.
 */
public class MyInvestmentValueOverTimeActivity extends BaseNavigationDrawerActivity
        implements IUpdateActivity {

    /**
     * The constant TAG.
     */
    public static final String TAG = "MyInvestmentValueOverTimeActivity";

    /**
     * Format string whose single placeholder takes ApiConstants.ENTITY_ID in getAccountsData; the
     * query parameters are appended afterwards by ApiConstants.getURLWithParameters.
     */
    private static final String ACCOUNTS_URL =
            "https://mobile.api.example/api/portfolio-accounting-soa/rest/services/user/%s/accounts";

    /**
     * Gain/loss endpoint, filled the same way in getGainLossData; its reply is parsed into
     * GainLossModel and feeds only the heading, not the chart.
     */
    private static final String GAIN_LOSS_URL =
            "https://mobile.api.example/api/portfolio-accounting-soa/rest/services/user/%s/calculate/gainloss_activity";

    /**
     * Tag passed with the accounts request when it is added to the application's request queue.
     */
    private static final String ACCOUNTS_TAG =
            "MyInvestmentValueOverTimeActivity";

    /**
     * Tag passed with the gain/loss request when it is added to the application's request queue.
     */
    private static final String GAINLOSS_TAG =
            "MyInvestmentValueOverTimeActivity";

    /**
     * One key for both the launching intent extra and the saved-instance bundle, so onCreate can
     * read the account from either source by the same name.
     */
    private static final String ARG_ACCOUNT = "ARG_ACCOUNT";

    /**
     * Set in initUi, which onCreate runs before anything else here touches the spinner.
     */
    private Spinner accountsSpinner;

    /**
     * Account whose data is shown; null means no single account is chosen, which getGainLossData
     * turns into an accountType of All.
     */
    private Account mSelectedAccount;

    /**
     * The accounts adapter.
     */
    public AccountsSpinnerAdapter accountsSpinnerAdapter;

    // Listener for account selection in the spinner.
    private final AdapterView.OnItemSelectedListener onAccountSelectedListener =
            new AdapterView.OnItemSelectedListener() {
                // Makes the picked entry the current account, both locally and application-wide,
                // then reapplies the orientation layout and reloads the heading and chart through
                // getDependentData. Exceptions are printed and swallowed, so a failed selection
                // leaves the activity running.
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view,
                        int position, long id) {
                    // The Callback ENTER call here and the EXIT call at the end bracket the
                    // handler body; because the try block catches every Exception, an error in the
                    // body does not skip the EXIT call.
                    com.syletix.apm.common.android.adk.Callback.onItemSelected_ENTER(view, position);
                    try {
                        mSelectedAccount =
                                accountsSpinnerAdapter.getItem(position);
                        // Stored application-wide so that setDataToAccountSpinner, after a later
                        // reload, selects this same account through getPositionForItem.
                        D2CApplication.SELECTED_ACCOUNT =
                                mSelectedAccount;
                        updateUI();
                        getDependentData();
                    } catch (NullPointerException ne) {
                        ne.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    com.syletix.apm.common.android.adk.Callback.onItemSelected_EXIT();
                }

                // No action: the previous account stays selected and the data on screen is left as
                // it is.
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            };

    /**
     * Create intent intent.
     *
     * @param context the context
     * @return the intent
     */
    public static Intent createIntent(Context context) {
        // Passes a null account, so onCreate starts with mSelectedAccount null until a selection
        // arrives from the spinner.
        return createIntent(context, null);
    }

    /**
     * Create intent intent.
     *
     * @param context the context
     * @param account the account
     * @return the intent
     */
    public static Intent createIntent(Context context, Account account) {
        Intent intent =
                new Intent(context, MyInvestmentValueOverTimeActivity.class);
        // Account is read back with getParcelableExtra in onCreate and stored with putParcelable
        // on save, so it has to be Parcelable.
        intent.putExtra(ARG_ACCOUNT, account);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        com.syletix.apm.common.android.adk.Callback.onCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mivot);

        // A saved bundle takes precedence over the intent extra, so a recreated activity (for
        // example after rotation) keeps the account the user last picked rather than the one it
        // was launched with.
        if (savedInstanceState != null) {
            mSelectedAccount = savedInstanceState.getParcelable(ARG_ACCOUNT);
        } else {
            mSelectedAccount = getIntent().getParcelableExtra(ARG_ACCOUNT);
        }

        // The flags must be read before getAccountsData, which copies them into the request
        // parameters as "1" or "0".
        updateLinkedAndHeldAway();

        // initUi has to come before getAccountsData because the response handlers fill
        // accountsSpinner.
        initUi();

        getAccountsData();
    }

    @Override
    protected void onStart() {
        com.syletix.apm.common.android.adk.Callback.onStart(this);
        super.onStart();

        // The title uses the same charting label that getNavigationItem returns.
        updateAppBarTitle(mLabels.getCharting());

        // Reapplies the landscape or portrait layout every time the activity becomes visible.
        updateUI();
    }

    //initializes the UI
    private void initUi() {
        accountsSpinner = (Spinner) findViewById(R.id.accounts_spinner);
        accountsSpinner.setOnItemSelectedListener(onAccountSelectedListener);
        // Primary colour at 80% opacity (alpha factor 0.8F).
        accountsSpinner.setBackgroundColor(ColorUtils.adjustAlpha(
                ContextCompat.getColor(this, R.color.primary), 0.8F));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so that onCreate can restore the selection when the activity is recreated.
        outState.putParcelable(ARG_ACCOUNT, mSelectedAccount);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        com.syletix.apm.common.android.adk.Callback.onPause(this);
        super.onPause();

        // Removes the rotation hint and the glossary overlay when the activity pauses, so neither
        // is still attached when the user comes back. Each is found by the tag it was added with
        // in showRotationHintIfNecessary or showGlossaryFragment, and a fragment that is not
        // present is skipped.
        Fragment rotationHintFragment = getSupportFragmentManager()
                .findFragmentByTag("RotationHintFragment");

        if (rotationHintFragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(rotationHintFragment)
                    .commit();
        }

        Fragment glossaryOverlayFragment = getSupportFragmentManager()
                .findFragmentByTag("GlossaryOverlayFragment");

        if (glossaryOverlayFragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(glossaryOverlayFragment)
                    .commit();
        }
    }

    //sets the menu layout
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the glossary menu, whose item is handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.glossary, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        com.syletix.apm.common.android.adk.Callback.onOptionsItemSelected_ENTER(item);
        boolean result;

        // Only the glossary item is handled here: it logs a user action built from the charting
        // label and opens the overlay. Any other item goes to the superclass, and its result is
        // returned after the EXIT callback.
        switch (item.getItemId()) {
            case R.id.glossary:
                D2CApplication.getInstance().sendUserAction(
                        getString(R.string.smart_glossary_selected,
                                mLabels.getCharting()));
                showGlossaryFragment();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        com.syletix.apm.common.android.adk.Callback.onOptionsItemSelected_EXIT();
        return result;
    }

    //shows the Glossary Overlay fragment
    private void showGlossaryFragment() {
        // The overlay is added on top of content_container rather than replacing its content, and
        // it goes on the back stack so that Back removes it; onPause finds it by the
        // "GlossaryOverlayFragment" tag.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();

        fragmentTransaction.add(R.id.content_container,
                GlossaryOverlayFragment.newInstance(false, TAG),
                "GlossaryOverlayFragment");

        fragmentTransaction
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public String getNavigationItem() {
        // Same charting label that is used for the title in onStart.
        return mLabels.getCharting();
    }

    //update the UI
    private void updateUI() {
        // Landscape hides the status bar, toolbar, account spinner and heading; portrait shows the
        // status bar and calls expandView to bring back the action bar and heading.
        try {
            if (isLandscape()) {
                isStatusBar(false);
                toolbar.setVisibility(View.GONE);
                findViewById(R.id.accounts_spinner_layout)
                        .setVisibility(View.GONE);
                findViewById(R.id.accounts_heading_layout)
                        .setVisibility(View.GONE);
            } else {
                isStatusBar(true);
                expandView();
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show rotation hint if necessary.
     */
    public void showRotationHintIfNecessary() {
        // The hint is shown only in portrait and only while the key_charting_hint preference reads
        // false; the preference is set to true right after the hint is added, so later calls skip
        // it.
        if (!isLandscape()) {

            boolean isShow =
                    Utility.getSharedPrefBooleanData(this,
                            "key_charting_hint");
            if (!isShow) {
                RotationHintFragment rotationHintFragment =
                        RotationHintFragment.newInstance();
                FragmentTransaction ft =
                        getSupportFragmentManager().beginTransaction();
                ft.add(R.id.content_container, rotationHintFragment,
                        "RotationHintFragment");

                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();

                Utility.setSharedPrefBooleanData(this, "key_charting_hint",
                        true);
            }
        }
    }

    /**
     * Builds a new chart fragment on every call from the current account and the two flags;
     * updateCurrentFragment swaps it in.
     */
    private Fragment getFragment() {
        return ChartFragment.newInstance(mSelectedAccount, mIsLinked,
                mIsHeldAway);
    }

    /**
     * Fills the heading from the gain/loss reply, or blanks it when the model is null. When
     * Constants.IS_SHOWGAINLOSS is false, the first figure is the year-to-date net change under a
     * YTD label, and the percent and arrow are hidden; getGainLossData asks for that variant by
     * sending isYtdchgInsteadUglFlag. Otherwise the unrealized gain/loss is shown together with
     * its percent and an arrow.
     */
    private void updateAccountsHeading(GainLossModel gainLossModel) {
        try {
            TextView gainLossValue =
                    (TextView) findViewById(R.id.accounts_heading_gain_loss_value);
            TextView marketValue =
                    (TextView) findViewById(R.id.accounts_heading_market_value);
            TextView totalCashValue =
                    (TextView) findViewById(R.id.accounts_heading_total_cash_value);
            TextView gainLossPercentage =
                    (TextView) findViewById(R.id.accounts_heading_gain_loss_percent);
            ImageView gainLossImageView =
                    (ImageView) findViewById(R.id.accounts_heading_gain_loss_arrow);

            if (!Constants.IS_SHOWGAINLOSS) {
                if (gainLossModel != null) {
                    gainLossValue.setText(
                            FormatHelper.formatCurrency(
                                    gainLossModel.getNetChange_YTD()));
                    marketValue.setText(FormatHelper.formatCurrency(
                            gainLossModel.getCurrentMarketValue()));
                    totalCashValue.setText(FormatHelper.formatCurrency(
                            gainLossModel.getTotalAvlCash()));
                } else {
                    gainLossValue.setText("");
                    marketValue.setText("");
                    totalCashValue.setText("");
                }

                // Set Label
                ((TextView) findViewById(R.id.accounts_heading_gain_loss_label))
                        .setText(R.string.ytd_change);

                gainLossPercentage.setVisibility(View.GONE);
                gainLossImageView.setVisibility(View.GONE);
            } else {
                if (gainLossModel != null) {
                    gainLossValue.setText(FormatHelper.formatCurrency(
                            gainLossModel.getUnrealizedGainLoss()));
                    marketValue.setText(FormatHelper.formatCurrency(
                            gainLossModel.getCurrentMarketValue()));
                    totalCashValue.setText(FormatHelper.formatCurrency(
                            gainLossModel.getTotalAvlCash()));
                    gainLossPercentage.setText(FormatHelper.formatPercent(
                            gainLossModel.getUnrealizedGainLossPercent()));

                    gainLossImageView.setVisibility(View.VISIBLE);

                    // The sign of the unrealized gain/loss picks the colour and arrow. compareTo
                    // ignores scale, so 0.00 counts as no change (dark text, no-change arrow);
                    // 12.50 gives the gain colour and gain arrow, and -12.50 gives the loss colour
                    // and loss arrow.
                    if (gainLossModel.getUnrealizedGainLoss().compareTo
                            (BigDecimal.ZERO) == 0) {
                        gainLossPercentage.setTextColor(
                                ContextCompat.getColor(this,
                                        R.color.dark_text));
                        gainLossImageView
                                .setImageResource(R.drawable.arrow_no_change);
                    } else if (gainLossModel.getUnrealizedGainLoss()
                            .compareTo
                                    (BigDecimal.ZERO) > 0) {
                        gainLossPercentage.setTextColor(
                                ContextCompat.getColor(this,
                                        R.color.gain_text));
                        gainLossImageView.setImageResource(
                                R.drawable.arrow_gain_filled_small);
                    } else {
                        gainLossPercentage.setTextColor(
                                ContextCompat.getColor(this,
                                        R.color.loss_text));
                        gainLossImageView.setImageResource(
                                R.drawable.arrow_loss_filled_small);
                    }
                } else {
                    // A null model blanks every text and hides the arrow; the percent view stays
                    // visible but empty.
                    gainLossValue.setText("");
                    marketValue.setText("");
                    totalCashValue.setText("");
                    gainLossPercentage.setText("");

                    gainLossImageView.setVisibility(View.GONE);
                }
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isLandscape() {
        // Read from the current configuration, so the result reflects the orientation at the time
        // of each call.
        return getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
    }

    //shows the action bar and account heading and restores the spinner margins
    private void expandView() {
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }
            findViewById(R.id.accounts_spinner_shadow).setVisibility(View.VISIBLE);
            findViewById(R.id.accounts_heading_layout)
                    .setVisibility(View.VISIBLE);
            // The cast requires the spinner's parent to be a LinearLayout; the margins are reset
            // in pixels from dimension resources.
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) accountsSpinner
                            .getLayoutParams();
            params.topMargin = getResources().getDimensionPixelSize(
                    R.dimen.accounts_spinner_margin_top);
            params.bottomMargin = getResources().getDimensionPixelSize(
                    R.dimen.accounts_spinner_margin_bottom);
            params.leftMargin = getResources().getDimensionPixelSize(
                    R.dimen.accounts_spinner_margin_left);
            params.rightMargin = getResources().getDimensionPixelSize(
                    R.dimen.accounts_spinner_margin_right);
            accountsSpinner.setLayoutParams(params);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing once the activity is finishing. Without a network it shows a dialog and makes
     * no request, so the heading and chart keep their old content. Otherwise it starts the
     * gain/loss request and then immediately replaces the chart.
     */
    private void getDependentData() {
        try {
            if (!isFinishing()) {
                if (Utility.isNetworkAvailable(this)) {
                    getGainLossData();
                    updateCurrentFragment();
                } else {
                    Utility.showDialog(this,R.string.internet_connection);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces whatever is in accounts_content_frame with a fresh chart for the current account.
     * The linked/held-away toast and the rotation hint sit outside the isFinishing check, so they
     * run even while the activity is finishing.
     */
    private void updateCurrentFragment() {
        try {
            if (!isFinishing()) {
                Fragment currentFragment = getFragment();
                if (currentFragment != null &&
                        getSupportFragmentManager() != null) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.accounts_content_frame,
                                    currentFragment)
                            .commit();
                }
            }
            showToastForLinkedAndHeldAway(mIsLinked, mIsHeldAway);
            showRotationHintIfNecessary();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter over the filtered list, then selects the entry that matches
     * D2CApplication.SELECTED_ACCOUNT so the choice carries over across reloads.
     */
    private void setDataToAccountSpinner(List<Account> accounts) {
        try {
            accountsSpinnerAdapter = new AccountsSpinnerAdapter(this,
                    accounts, true);
            accountsSpinner.setAdapter(accountsSpinnerAdapter);
            accountsSpinner
                    .setSelection
                            (accountsSpinnerAdapter
                                    .getPositionForItem
                                            (D2CApplication
                                                    .SELECTED_ACCOUNT));
            accountsSpinner.setEnabled(true);

            // With exactly one account, that account becomes the selection, the spinner is moved
            // to position 1 and disabled.
            if (accounts.size() == 1) {
                mSelectedAccount = accounts.get(0);
                D2CApplication.SELECTED_ACCOUNT = mSelectedAccount;
                accountsSpinner.setSelection(1);
                accountsSpinner.setEnabled(false);
            }

            // Loads the heading and chart for the resulting selection; a selection change on the
            // spinner also reaches onAccountSelectedListener, which calls getDependentData itself.
            getDependentData();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null list and an empty account list both lead to the no-data state and the same error
     * toast.
     */
    private void updateAccounts(AccountList accountList) {
        if (accountList != null) {
            List<Account> accounts = accountList.getInvAccountsList();
            if (accounts != null && accounts.size() > 0) {
                setDataToAccountSpinner(accounts);
            } else {
                updateWithNoData();
                Utility.showToastMessage(this,
                        R.string.account_selector_error);
            }
        } else {
            updateWithNoData();
            Utility.showToastMessage(this, R.string.account_selector_error);
        }
    }

    /**
     * Clears the spinner and blanks the heading, but still replaces the chart using whatever
     * mSelectedAccount holds, which may be null.
     */
    private void updateWithNoData() {
        accountsSpinnerAdapter = null;
        accountsSpinner.setAdapter(accountsSpinnerAdapter);
        updateGainLossData(null);
        updateCurrentFragment();
    }

    private Response.Listener<String>
            accountsResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {

            try {
                // serializeNulls only affects writing JSON, so parsing here behaves like a default
                // Gson.
                Gson gson = new GsonBuilder().serializeNulls().create();
                AccountList accountList = gson.fromJson(response,
                        AccountList.class);

                // Filtering only happens on a success status with a non-empty list. Any other
                // reply enters the no-data state and shows either the generic error (null reply or
                // no-data status) or the server's error text.
                if (Utility.isStatusSuccess(accountList)
                        && accountList.getInvAccountsList() != null
                        && accountList.getInvAccountsList().size() > 0) {
                    List<Account> accounts =
                            accountList.getInvAccountsList();
                    // Drop accounts missing an id, number or name
                    for (int i = 0; i < accounts.size(); i++) {
                        Account account = accounts.get(i);
                        if (Utility.isValueNullOrEmpty(account
                                .getAccountId() + "")
                                || Utility
                                .isValueNullOrEmpty(account
                                        .getAccountNumber())
                                || Utility
                                .isValueNullOrEmpty(account
                                        .getAccountName())) {
                            // Entries are set to null in place rather than removed inside the
                            // loop, so the indexes stay valid; removeAll of a null singleton then
                            // deletes them in one pass. For example, [A, B with an empty name, C]
                            // becomes [A, null, C] and then [A, C]. The id is turned into a string
                            // by concatenation before it is checked.
                            accounts.set(i, null);
                        }
                    }
                    accountList.setInvAccountsList(accounts);
                    // If every entry was dropped, updateAccounts receives an empty list and shows
                    // the no-data state with the error toast.
                    accountList.getInvAccountsList().removeAll(
                            Collections.singleton(null));
                    updateAccounts(accountList);
                } else {
                    updateWithNoData();
                    if (accountList == null || Utility.isStatusNoData(accountList)) {
                        Utility.showToastMessage(
                                MyInvestmentValueOverTimeActivity.this,
                                R.string.account_selector_error);
                    } else {
                        Utility.showToastMessage(
                                MyInvestmentValueOverTimeActivity.this,
                                accountList.getErrorText());
                    }
                }
            } catch (JsonSyntaxException e) {
                // A body that is not valid JSON for AccountList sends the user to the login
                // screen.
                e.printStackTrace();
                Utility.navigateToLogin(MyInvestmentValueOverTimeActivity
                        .this);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, so the progress indicator started in getAccountsData is
                // always cleared.
                updateProgress(false);
            }
        }
    };

    private Response.ErrorListener accountsErrorListener =
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Network or HTTP failures hide the progress indicator and hand the error to
                    // showUnAuthErrorDialog; the spinner, heading and chart are left untouched.
                    updateProgress(false);
                    Utility.showUnAuthErrorDialog(volleyError,
                            MyInvestmentValueOverTimeActivity.this);
                }
            };

    private Response.Listener<String>
            gainLossResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {

            try {
                Gson gson = new GsonBuilder().serializeNulls().create();
                GainLossModel gainLossModel =
                        gson.fromJson(response, GainLossModel.class);

                // Only a success status updates the heading; on any other status a toast is shown
                // and the previous figures stay.
                if (Utility.isStatusSuccess(gainLossModel)) {
                    updateGainLossData(gainLossModel);
                } else if (gainLossModel == null || Utility.isStatusNoData(gainLossModel)) {
                    Utility.showToastMessage
                            (MyInvestmentValueOverTimeActivity.this,
                                    R.string.gain_loss_error);
                } else {
                    Utility.showToastMessage
                            (MyInvestmentValueOverTimeActivity.this,
                                    gainLossModel.getErrorText());
                }
            } catch (JsonSyntaxException e) {
                // Handled the same way as the accounts reply: JSON that cannot be parsed leads to
                // the login screen.
                e.printStackTrace();
                Utility.navigateToLogin(MyInvestmentValueOverTimeActivity
                        .this);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Clears the progress indicator that was started in getGainLossData.
                updateProgress(false);
            }
        }
    };

    private Response.ErrorListener gainLossErrorListener =
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Same handling as accountsErrorListener; the heading keeps its previous
                    // figures.
                    updateProgress(false);
                    Utility.showUnAuthErrorDialog
                            (volleyError, MyInvestmentValueOverTimeActivity
                                    .this);
                }
            };

    /**
     * Single entry point for heading updates; passing null blanks the heading.
     */
    private void updateGainLossData(GainLossModel gainLossModel) {
        updateAccountsHeading(gainLossModel);
    }

    /**
     * Builds the account-list request from the linked and held-away flags. For example, linked
     * true and held-away false gives isLinkedflag=1 and isHeldAwayFlag=0; the portfolio and shadow
     * flags are fixed at 0, and only the id, number and name fields are requested. The
     * LinkedHashMap keeps the parameters in insertion order for getURLWithParameters. Without a
     * network a dialog is shown, and neither a request nor the progress indicator starts.
     */
    private void getAccountsData() {
        try {
            if (Utility.isNetworkAvailable(this)) {
                LinkedHashMap<String, String> parameters =
                        new LinkedHashMap<>();

                parameters.put("isLinkedflag",
                        mIsLinked ? "1" : "0");
                parameters.put
                        ("isHeldAwayFlag",
                                mIsHeldAway ? "1" : "0");
                parameters.put("isPortfolioflag", "0");
                parameters.put("isShadowFlag", "0");
                parameters.put("fields",
                        "accountId,accountNumber,accountName");

                String url = String.format(ACCOUNTS_URL,
                        ApiConstants.ENTITY_ID);
                StringRequest stringRequest = new StringRequest(Request
                        .Method.GET, ApiConstants.getURLWithParameters
                        (url, parameters),
                        accountsResponseListener, accountsErrorListener) {
                    @Override
                    public Map<String, String> getHeaders()
                            throws AuthFailureError {
                        // Volley calls getHeaders when it performs the request, so the headers
                        // come from Utility.getHeaders at send time rather than at construction.
                        return Utility.getHeaders
                                (MyInvestmentValueOverTimeActivity.this);
                    }
                };
                D2CApplication.getInstance().addToRequestQueue
                        (stringRequest, ACCOUNTS_TAG);
                // Progress is shown after the request is queued; the response or error listener
                // turns it off again.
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
     * Unlike getAccountsData, this method does not check the network itself; its caller
     * getDependentData checks first. The flag values other than linked, held-away and the YTD
     * switch are fixed for every call.
     */
    private void getGainLossData() {
        try {
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();

            parameters.put("isLinkedflag",
                    mIsLinked ? "1" : "0");
            parameters.put("isHeldAwayFlag",
                    mIsHeldAway ? "1" : "0");
            parameters.put("isPortfolioflag", "0");
            parameters.put("isRoundedFlag", "1");
            parameters.put("isIncludeFeeFlg", "0");
            parameters.put("isNetchgOverrideflag", "0");
            parameters.put("isShadowFlag", "0");

            // Asks for the year-to-date change in place of unrealized gain/loss exactly when
            // updateAccountsHeading shows the YTD label, since both test
            // Constants.IS_SHOWGAINLOSS.
            if (!Constants.IS_SHOWGAINLOSS) {
                parameters.put("isYtdchgInsteadUglFlag", "1");
            }

            // A chosen account narrows the request to accountType Account plus its account number;
            // with no account chosen, accountType All is sent and no number.
            if (mSelectedAccount != null) {
                parameters.put("accountType",
                        "Account");
                parameters.put
                        ("accountNumber", mSelectedAccount
                                .getAccountNumber());
            } else {
                parameters.put("accountType",
                        "All");
            }
            // The requested fields match the getters that updateAccountsHeading reads from
            // GainLossModel.
            parameters.put
                    ("fields",
                            "currentMarketValue,totalAvlCash,unrealizedGainLoss,unrealizedGainLossPercent,netChange_YTD");

            String url = String.format(GAIN_LOSS_URL,
                    ApiConstants.ENTITY_ID);
            StringRequest stringRequest = new StringRequest(Request.Method
                    .GET, ApiConstants.getURLWithParameters
                    (url, parameters),
                    gainLossResponseListener, gainLossErrorListener) {
                @Override
                public Map<String, String> getHeaders()
                        throws AuthFailureError {
                    return Utility.getHeaders(MyInvestmentValueOverTimeActivity
                            .this);
                }
            };
            D2CApplication.getInstance().addToRequestQueue(stringRequest,
                    GAINLOSS_TAG);
            updateProgress(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateLinkedAndHeldAway() {
        // Both flags come from shared preferences, so a change made elsewhere only takes effect
        // after this runs again, in onCreate or in updateData.
        mIsLinked = Utility.getSharedPrefBooleanData(this,
                "key_linked");
        mIsHeldAway = Utility.getSharedPrefBooleanData(this,
                "key_heldaway");
    }

    @Override
    public void updateData() {
        // Called through IUpdateActivity. It re-reads both flags and reloads the accounts, and a
        // successful reply in turn reloads the heading and chart.
        updateLinkedAndHeldAway();

        getAccountsData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        // This override and the lifecycle overrides after it report the event through Callback
        // first and then defer to the superclass.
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
    public void onStop() {
        com.syletix.apm.common.android.adk.Callback.onStop(this);
        super.onStop();
    }
}
