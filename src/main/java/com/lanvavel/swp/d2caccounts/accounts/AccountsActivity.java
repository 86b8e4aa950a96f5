/*
 * Shows a user's investment accounts: it downloads the account list, fills a spinner with it, and
 * for the chosen account downloads a gain/loss summary for the header while a child fragment shows
 * the holdings. The flow starts in onCreate, which restores the selected account, reads the linked
 * and held-away flags from shared preferences, builds the views and sends the accounts request.
 * The accounts response drops incomplete accounts, and setDataToAccountSpinner then calls
 * getDependentData, which sends the gain/loss request and swaps in a portrait list fragment or a
 * landscape table fragment. Spinner selection, pull-to-refresh and updateData re-run parts of this
 * chain. Scroll positions reported through onScrollChanged collapse or expand the header, and
 * search text is passed on to the current fragment through loadData.
 */
package com.lanvavel.swp.d2caccounts.accounts;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.lanvavel.swp.d2caccounts.D2CApplication;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.glossary.GlossaryOverlayFragment;
import com.lanvavel.swp.d2caccounts.model.Account;
import com.lanvavel.swp.d2caccounts.model.AccountList;
import com.lanvavel.swp.d2caccounts.model.GainLossModel;
import com.lanvavel.swp.d2caccounts.myinvestments.MyInvestmentsFragment;
import com.lanvavel.swp.d2caccounts.myinvestments.MyInvestmentsTableFragment;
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
 * Implements IUpdateActivity, so updateData can re-read the linked and held-away flags and reload
 * the accounts with them.
 */
public class AccountsActivity extends BaseNavigationDrawerActivity implements IUpdateActivity {

    /**
     * Used both as the tag on every request this screen queues and as the argument passed to the
     * glossary overlay.
     */
    public static final String TAG = "AccountsActivity";

    /**
     * With no account, the gain/loss request asks for all accounts (accountType "All") until the
     * spinner picks one.
     */
    public static Intent createIntent(final Context context) {
        return createIntent(context, null);
    }

    /**
     * The account goes in under "ARG_ACCOUNT", the same key that onCreate reads and
     * onSaveInstanceState writes. Account must be Parcelable because it is read back with
     * getParcelableExtra.
     */
    public static Intent createIntent(final Context context, final Account account) {
        Intent intent = new Intent(context, AccountsActivity.class);
        intent.putExtra("ARG_ACCOUNT", account);
        return intent;
    }

    /**
     * On each selection it stores the account both locally and in the app-wide static field,
     * reapplies the orientation layout, re-fetches gain/loss data, replaces the fragment, and
     * resets the search so an old filter is not applied to the new account's holdings.
     */
    private final AdapterView.OnItemSelectedListener onAccountSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The hook's enter and exit calls bracket the body; because both catch blocks swallow
            // their exceptions, the exit call is reached on every path.
            com.syletix.apm.common.android.adk.Callback.onItemSelected_ENTER(view,position);
            try
            {
                // The position indexes the adapter installed by setDataToAccountSpinner. If that
                // adapter is null, the NullPointerException is caught below and nothing else in
                // the block runs.
                mSelectedAccount = accountsSpinnerAdapter.getItem(position);
                // Mirrored into the static field so that setDataToAccountSpinner can restore this
                // selection through getPositionForItem after a reload.
                D2CApplication.SELECTED_ACCOUNT = mSelectedAccount;
                updateUI();
                getDependentData();
                clearSearchView();
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            com.syletix.apm.common.android.adk.Callback.onItemSelected_EXIT();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        com.syletix.apm.common.android.adk.Callback.onCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounts);




        // Saved state takes priority over the launch extra, so a recreated activity keeps the
        // account last chosen in the spinner rather than the one it was started with.
        if (savedInstanceState != null) {
            mSelectedAccount = savedInstanceState.getParcelable("ARG_ACCOUNT");
        } else {
            mSelectedAccount = getIntent().getParcelableExtra("ARG_ACCOUNT");
        }

        // The order matters. The flags must be read before getAccountsData puts them into the
        // query, and initUi must run first because getAccountsData uses the spinner and the
        // refresh layout on its offline path.
        updateLinkedAndHeldAway();
        initUi();
        getAccountsData();
    }

    @Override
    protected void onStart() {
        com.syletix.apm.common.android.adk.Callback.onStart(this);
        super.onStart();
        // The title and orientation layout are reapplied on every start, not just on creation.
        updateAppBarTitle(mLabels.getMyInvestments());
        updateUI();
    }

    private void initUi() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // These four colours cycle in the pull-to-refresh indicator.
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);

        // The compact heading starts hidden; only collapseView makes it visible.
        findViewById(R.id.collapsed_accounts_heading_layout).setVisibility(View.GONE);
        mLlyParent = (LinearLayout) findViewById(R.id.llyParent);

        mSearchView = (SearchView) findViewById(R.id.searchView);
        mSearchView.setOnQueryTextListener(mOnQueryTextListener);
        // Search starts hidden and is shown again only when onScrollChanged expands the header
        // after a collapse.
        showSearchView(false);

        accountsSpinner = (Spinner) findViewById(R.id.accounts_spinner);
        accountsSpinner.setOnItemSelectedListener(onAccountSelectedListener);



        // The spinner background is the primary colour at 80% alpha.
        accountsSpinner.setBackgroundColor(ColorUtils.adjustAlpha(ContextCompat.getColor(this, R.color.primary), 0.8f));

        // Pull-to-refresh is enabled only in portrait; enableRefreshIfMyInvestments ignores true
        // in landscape.
        enableRefreshIfMyInvestments(true);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The search is cleared before saving, so a query is not carried into the recreated
        // activity; only the selected account is kept.
        clearSearchView();
        outState.putParcelable("ARG_ACCOUNT", mSelectedAccount);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        com.syletix.apm.common.android.adk.Callback.onPause(this);
        super.onPause();
        // Both overlays are removed whenever the activity pauses. The rotation hint is not shown
        // again afterwards, because showRotationHintIfNecessary has already set its preference
        // flag.
        Fragment rotationHintFragment = getSupportFragmentManager().findFragmentByTag("RotationHintFragment");
        if (rotationHintFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(rotationHintFragment).commit();
        }
        // The tag matches the one given in showGlossaryFragment.
        Fragment glossaryOverlayFragment = getSupportFragmentManager().findFragmentByTag(
                "GlossaryOverlayFragment");
        if (glossaryOverlayFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(glossaryOverlayFragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.glossary, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        com.syletix.apm.common.android.adk.Callback.onOptionsItemSelected_ENTER(item);
        // Final and assigned in each branch, so there is a single return, placed after the exit
        // hook call.
        final boolean retValue;

        switch (item.getItemId()) {
            case R.id.glossary:
                // Logs a user action carrying the screen label before opening the overlay.
                D2CApplication.getInstance().sendUserAction(
                        getString(R.string.smart_glossary_selected, mLabels.getMyInvestments()));
                showGlossaryFragment();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
        }

        com.syletix.apm.common.android.adk.Callback.onOptionsItemSelected_EXIT();
        return retValue;
    }

    /**
     * The overlay is added on top of content_container, not used to replace it, so the holdings
     * stay underneath. The tag lets onPause find and remove it.
     */
    private void showGlossaryFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.content_container, GlossaryOverlayFragment.newInstance(false, AccountsActivity.TAG),
                "GlossaryOverlayFragment");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        /*
         * Added on back stack so that when user presses back button, we'll able
         * to remove this fragment
         */
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public String getNavigationItem() {
        return mLabels.getMyInvestments();
    }

    /**
     * In landscape it hides the status bar, toolbar, spinner and heading, leaving the whole screen
     * to the table. In portrait it restores them through expandView, which also resets the
     * collapsed flag. All exceptions are caught, so a missing view leaves the layout partly
     * updated instead of crashing.
     */
    private void updateUI() {
        try {
            // Turns off the portrait fragment's scroll callback before the layout changes.
            if (currentFragment != null && currentFragment instanceof MyInvestmentsFragment) {
                ((MyInvestmentsFragment) currentFragment).disableScrollviewCallback();
            }
            if (isLandscape()) {
                isStatusBar(false);
                toolbar.setVisibility(View.GONE);
                findViewById(R.id.accounts_spinner_layout).setVisibility(View.GONE);
                findViewById(R.id.accounts_heading_layout).setVisibility(View.GONE);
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
     * The hint shows only in portrait and only while the "key_my_investments_hint" preference is
     * unset. The flag is written right after the commit, so the hint appears once even if onPause
     * removes it straight away.
     */
    public void showRotationHintIfNecessary() {
        if (isLandscape()) {
            return;
        }
        boolean isShow = Utility.getSharedPrefBooleanData(this, "key_my_investments_hint");
        if (!isShow) {
            RotationHintFragment rotationHintFragment = RotationHintFragment.newInstance();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.content_container, rotationHintFragment,
                    "RotationHintFragment");
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            /*
             * Added on back stack so that when user presses back button, we'll
             * able to remove this fragment
             */
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            Utility.setSharedPrefBooleanData(this, "key_my_investments_hint", true);
        }
    }

    /**
     * Orientation is read on each call, so every replacement matches the current rotation. Each
     * call builds a new fragment from the current account and flags, and the refresh enablement is
     * set to match: on for the portrait list, off for the landscape table.
     */
    private Fragment getFragment() {
        Fragment fragment;
        if (!isLandscape()) {
            enableRefreshIfMyInvestments(true);
            fragment = MyInvestmentsFragment.newInstance(mSelectedAccount, mIsLinked, mIsHeldAway);
        } else {
            enableRefreshIfMyInvestments(false);
            fragment = MyInvestmentsTableFragment.newInstance(mSelectedAccount, mIsLinked, mIsHeldAway);
        }
        return fragment;
    }

    /**
     * Fills the expanded heading in one of two modes. When Constants.IS_SHOWGAINLOSS is false, the
     * gain/loss field shows the year-to-date net change under the ytd_change label, and the
     * percent and arrow are hidden. When it is true, it shows the unrealized gain/loss with a
     * percent and an arrow coloured by sign. A null model blanks the fields in both modes.
     */
    private void updateAccountsHeading(GainLossModel gainLossModel) {
        try {
            TextView gainLossValue = (TextView) findViewById(R.id.accounts_heading_gain_loss_value);
            TextView marketValue = (TextView) findViewById(R.id.accounts_heading_market_value);
            TextView totalCashValue = (TextView) findViewById(R.id.accounts_heading_total_cash_value);

            TextView gainLossPercentage = (TextView) findViewById(R.id.accounts_heading_gain_loss_percent);
            ImageView gainLossImageView = (ImageView) findViewById(R.id.accounts_heading_gain_loss_arrow);

            if (!Constants.IS_SHOWGAINLOSS) {
                if (gainLossModel != null) {
                    // In this mode, getGainLossData has also sent "isYtdchgInsteadUglFlag", so
                    // netChange_YTD is among the requested fields.
                    gainLossValue.setText(FormatHelper.formatCurrency(gainLossModel.getNetChange_YTD()));
                    marketValue.setText(FormatHelper.formatCurrency(gainLossModel.getCurrentMarketValue()));
                    totalCashValue.setText(FormatHelper.formatCurrency(gainLossModel.getTotalAvlCash()));
                } else {
                    gainLossValue.setText("");
                    marketValue.setText("");
                    totalCashValue.setText("");
                }
                ((TextView) findViewById(R.id.accounts_heading_gain_loss_label)).setText(R.string.ytd_change);
                gainLossPercentage.setVisibility(View.GONE);
                gainLossImageView.setVisibility(View.GONE);
            } else {

                if (gainLossModel != null) {
                    gainLossValue.setText(FormatHelper.formatCurrency(gainLossModel.getUnrealizedGainLoss()));
                    marketValue.setText(FormatHelper.formatCurrency(gainLossModel.getCurrentMarketValue()));
                    totalCashValue.setText(FormatHelper.formatCurrency(gainLossModel.getTotalAvlCash()));
                    gainLossPercentage.setText(FormatHelper.formatPercent(gainLossModel.getUnrealizedGainLossPercent()));
                    gainLossImageView.setVisibility(View.VISIBLE);
                    // Uses compareTo rather than equals, so values at different scales compare
                    // equal. For example, 0.00 counts as no change because compareTo with ZERO
                    // returns 0, while equals would be false. A null unrealized value throws here;
                    // the catch below then leaves the figures already set and the arrow visible.
                    if (gainLossModel.getUnrealizedGainLoss().compareTo(BigDecimal.ZERO) == 0) {
                        gainLossPercentage.setTextColor(ContextCompat.getColor(this, R.color.dark_text));
                        gainLossImageView.setImageResource(R.drawable.arrow_no_change);
                    } else if (gainLossModel.getUnrealizedGainLoss().compareTo(BigDecimal.ZERO) > 0) {
                        gainLossPercentage.setTextColor(ContextCompat.getColor(this, R.color.gain_text));
                        gainLossImageView.setImageResource(R.drawable.arrow_gain_filled_small);
                    } else {
                        gainLossPercentage.setTextColor(ContextCompat.getColor(this, R.color.loss_text));
                        gainLossImageView.setImageResource(R.drawable.arrow_loss_filled_small);
                    }
                } else {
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

    /**
     * Same two modes as updateAccountsHeading, for the compact heading shown after a collapse.
     * This heading has no percent view, so only the arrow image reflects the sign.
     */
    private void updateCollapsedAccountHeading(GainLossModel gainLossModel) {
        try {
            TextView gainLossValue = (TextView) findViewById(R.id.collapsed_accounts_heading_gain_loss_value);
            TextView marketValue = (TextView) findViewById(R.id.collapsed_accounts_heading_market_value);
            TextView totalCashValue = (TextView) findViewById(R.id.collapsed_accounts_heading_total_cash_value);
            ImageView gainLossImageView = (ImageView) findViewById(R.id.collapsed_accounts_heading_gain_loss_arrow);

            if (!Constants.IS_SHOWGAINLOSS) {
                if (gainLossModel != null) {
                    gainLossValue.setText(FormatHelper.formatCurrency(gainLossModel.getNetChange_YTD()));
                    marketValue.setText(FormatHelper.formatCurrency(gainLossModel.getCurrentMarketValue()));
                    totalCashValue.setText(FormatHelper.formatCurrency(gainLossModel.getTotalAvlCash()));
                } else {
                    gainLossValue.setText("");
                    marketValue.setText("");
                    totalCashValue.setText("");
                }
                ((TextView) findViewById(R.id.collapsed_accounts_heading_gain_loss_label)).setText(R.string.ytd_change);
                gainLossImageView.setVisibility(View.GONE);
            } else {
                if (gainLossModel != null) {
                    gainLossValue.setText(FormatHelper.formatCurrency(gainLossModel.getUnrealizedGainLoss()));
                    marketValue.setText(FormatHelper.formatCurrency(gainLossModel.getCurrentMarketValue()));
                    totalCashValue.setText(FormatHelper.formatCurrency(gainLossModel.getTotalAvlCash()));
                    gainLossImageView.setVisibility(View.VISIBLE);
                    if (gainLossModel.getUnrealizedGainLoss().compareTo(BigDecimal.ZERO) == 0) {
                        gainLossImageView.setImageResource(R.drawable.arrow_no_change);
                    } else if (gainLossModel.getUnrealizedGainLoss().compareTo(BigDecimal.ZERO) > 0) {
                        gainLossImageView.setImageResource(R.drawable.arrow_gain_filled_small);
                    } else {
                        gainLossImageView.setImageResource(R.drawable.arrow_loss_filled_small);
                    }
                } else {
                    gainLossValue.setText("");
                    marketValue.setText("");
                    totalCashValue.setText("");
                    gainLossImageView.setVisibility(View.GONE);
                }
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read from the current configuration on every call rather than cached, so each caller sees
     * the rotation in effect at that moment.
     */
    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The threshold is a dimension converted to pixels. With a threshold of 120px, a scroll to 121
     * collapses an expanded header, and a scroll back to 120 expands it and shows search again.
     * The collapsed flag makes each change run once per crossing instead of on every scroll event.
     * Landscape scrolls are ignored.
     */
    public void onScrollChanged(int scrollY) {
        if (!isLandscape()) {
            float threshold = getResources().getDimension(R.dimen.my_investments_compact_threshold);
            if (scrollY > threshold && !collapsed) {
                collapseView();
            } else if (scrollY <= threshold && collapsed) {
                expandView();
                showSearchView(true);
            }
        }
    }

    /**
     * The flag is set first, so onScrollChanged's checks see the new state even if a later view
     * call throws. Collapsing hides the action bar, shadow, full heading and search, shows the
     * compact heading, removes the spinner margins, and turns off pull-to-refresh.
     */
    private void collapseView() {
        try {
            collapsed = true;
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            findViewById(R.id.accounts_spinner_shadow).setVisibility(View.GONE);
            findViewById(R.id.accounts_heading_layout).setVisibility(View.GONE);
            findViewById(R.id.collapsed_accounts_heading_layout).setVisibility(View.VISIBLE);
            showSearchView(false);
            // The cast assumes the spinner sits in a LinearLayout; any other parent raises a
            // ClassCastException, which the generic catch swallows.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) accountsSpinner.getLayoutParams();
            params.topMargin = 0;
            params.bottomMargin = 0;
            params.leftMargin = 0;
            params.rightMargin = 0;
            accountsSpinner.setLayoutParams(params);
            enableRefreshIfMyInvestments(false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reverse of collapseView. The margins come from dimension resources already converted to
     * whole pixels. It does not show the search view; onScrollChanged does that separately, so
     * updateUI's call to this method leaves search as it was.
     */
    private void expandView() {
        try {
            collapsed = false;
            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }
            findViewById(R.id.accounts_spinner_shadow).setVisibility(View.VISIBLE);
            findViewById(R.id.accounts_heading_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.collapsed_accounts_heading_layout).setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) accountsSpinner.getLayoutParams();
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.accounts_spinner_margin_top);
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.accounts_spinner_margin_bottom);
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.accounts_spinner_margin_left);
            params.rightMargin = getResources().getDimensionPixelSize(R.dimen.accounts_spinner_margin_right);
            accountsSpinner.setLayoutParams(params);
            enableRefreshIfMyInvestments(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the gain/loss request, then replaces the fragment. It does nothing if the activity is
     * finishing. When offline it shows a dialog and leaves the old heading and fragment in place.
     */
    private void getDependentData() {
        try {
            if (!isFinishing()) {
                if (Utility.isNetworkAvailable(this)) {
                    getGainLossData();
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
     * Uses commitAllowingStateLoss because this method can run from a network callback after state
     * is saved. executePendingTransactions attaches the new fragment before the method returns, so
     * currentFragment is live for loadData. The toast and the rotation hint run even when the
     * activity is finishing, since they sit outside that check.
     */
    private void updateCurrentFragment() {
        try {
            if (!isFinishing()) {
                closeDrawerIfOpen();
                currentFragment = getFragment();
                FragmentManager fragmentManager = getSupportFragmentManager();
                if (currentFragment != null && fragmentManager != null) {
                    fragmentManager.beginTransaction().replace(R.id.accounts_content_frame, currentFragment)
                            .commitAllowingStateLoss();
                    fragmentManager.executePendingTransactions();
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
     * The selection is restored from the static field through the adapter's lookup. With exactly
     * one account, that account is forced as the selection, position 1 is selected, and the
     * spinner is disabled so the choice cannot change. Dependent data is fetched on every call,
     * whatever the account count.
     */
    private void setDataToAccountSpinner(List<Account> accountList) {
        try {
            accountsSpinnerAdapter = new AccountsSpinnerAdapter(this, accountList, true);
            accountsSpinner.setAdapter(accountsSpinnerAdapter);
            accountsSpinner.setSelection(accountsSpinnerAdapter.getPositionForItem(D2CApplication.SELECTED_ACCOUNT));
            accountsSpinner.setEnabled(true);
            if (accountList.size() == 1) {
                mSelectedAccount = accountList.get(0);
                D2CApplication.SELECTED_ACCOUNT = mSelectedAccount;
                accountsSpinner.setSelection(1);
                accountsSpinner.setEnabled(false);
            }
            getDependentData();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null wrapper and an empty list both end in updateWithNoData and the same error toast.
     */
    private void updateAccounts(AccountList accountList) {
        if (accountList != null) {
            List<Account> accountsList = accountList.getInvAccountsList();
            if (accountsList != null && accountsList.size() > 0) {
                setDataToAccountSpinner(accountsList);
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
     * Removes the spinner's adapter, blanks both headings and still replaces the fragment, which
     * is built with whatever mSelectedAccount currently holds.
     */
    private void updateWithNoData() {
        accountsSpinnerAdapter = null;
        accountsSpinner.setAdapter(accountsSpinnerAdapter);
        updateGainLossData(null);
        updateCurrentFragment();
    }

    /**
     * The linked and held-away flags become "1" or "0". The portfolio and shadow flags are fixed
     * at "0", and fields asks only for id, number and name. A LinkedHashMap keeps the parameters
     * in insertion order. Headers are fetched each time Volley asks for them. When offline, the
     * refresh indicator is stopped, because pull-to-refresh may have started it.
     */
    private void getAccountsData() {
        try {
            if (Utility.isNetworkAvailable(this)) {
                LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
                parameters.put("isLinkedflag", mIsLinked ? "1" : "0");
                parameters.put("isHeldAwayFlag", mIsHeldAway ? "1" : "0");
                parameters.put("isPortfolioflag", "0");
                parameters.put("isShadowFlag", "0");
                parameters.put("fields", "accountId,accountNumber,accountName");

                // ApiConstants.ENTITY_ID fills the user segment of the path.
                String strURL = String.format(
                        "https://mobile.portfolio.example/api/portfolio-accounting-soa/rest/services/user/%s/accounts",
                        ApiConstants.ENTITY_ID);
                com.android.volley.toolbox.StringRequest volleyRequest = new com.android.volley.toolbox.StringRequest(
                        Request.Method.GET, ApiConstants.getURLWithParameters(strURL, parameters),
                        accountsResponseListener, accountsErrorListener) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return Utility.getHeaders(AccountsActivity.this);
                    }
                };
                D2CApplication.getInstance().addToRequestQueue(volleyRequest, AccountsActivity.TAG);
                // Progress is turned on after queuing; the response and error listeners both turn
                // it off.
                updateProgress(true);
            } else {
                showRefresh(false);
                Utility.showDialog(this, R.string.internet_connection);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both headings always receive the same model, so switching between collapsed and expanded
     * never shows different figures.
     */
    private void updateGainLossData(GainLossModel gainLossModel) {
        updateAccountsHeading(gainLossModel);
        updateCollapsedAccountHeading(gainLossModel);
    }

    /**
     * Has no network check of its own; getDependentData does that first. A selected account sends
     * accountType "Account" with its number, and a null selection sends "All". The rounded flag is
     * fixed at "1", and the YTD flag is added only in the mode that shows net change.
     */
    private void getGainLossData() {
        try {
            LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
            parameters.put("isLinkedflag", mIsLinked ? "1" : "0");
            parameters.put("isHeldAwayFlag", mIsHeldAway ? "1" : "0");
            parameters.put("isPortfolioflag", "0");
            parameters.put("isRoundedFlag", "1");
            parameters.put("isIncludeFeeFlg", "0");
            parameters.put("isNetchgOverrideflag", "0");
            parameters.put("isShadowFlag", "0");
            if (!Constants.IS_SHOWGAINLOSS) {
                parameters.put("isYtdchgInsteadUglFlag", "1");
            }
            if (mSelectedAccount != null) {
                parameters.put("accountType", "Account");
                parameters.put("accountNumber", mSelectedAccount.getAccountNumber());
            } else {
                parameters.put("accountType", "All");
            }
            parameters.put("fields",
                    "currentMarketValue,totalAvlCash,unrealizedGainLoss,unrealizedGainLossPercent,netChange_YTD");

            String strURL = String.format(
                    "https://mobile.portfolio.example/api/portfolio-accounting-soa/rest/services/user/%s/calculate/gainloss_activity",
                    ApiConstants.ENTITY_ID);
            com.android.volley.toolbox.StringRequest volleyRequest = new com.android.volley.toolbox.StringRequest(
                    Request.Method.GET, ApiConstants.getURLWithParameters(strURL, parameters),
                    gainLossResponseListener, gainLossErrorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return Utility.getHeaders(AccountsActivity.this);
                }
            };
            D2CApplication.getInstance().addToRequestQueue(volleyRequest, AccountsActivity.TAG);
            updateProgress(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turning the indicator off is skipped when it is not spinning; turning it on always happens.
     */
    private void showRefresh(boolean isRefresh) {
        if (isRefresh) {
            mSwipeRefreshLayout.setRefreshing(true);
        } else if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Posting to the layout runs showRefresh on the UI thread's queue, after any work already
     * queued there.
     */
    public void stopRefresh() {
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                showRefresh(false);
            }
        });
    }

    /**
     * Only portrait together with true enables the gesture; landscape always disables it.
     */
    private void enableRefreshIfMyInvestments(boolean isRefresh) {
        if (!isLandscape() && isRefresh) {
            mSwipeRefreshLayout.setEnabled(true);
        } else {
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    private void updateLinkedAndHeldAway() {
        // Both flags come from shared preferences; they are read again here by updateData before
        // each reload.
        mIsLinked = Utility.getSharedPrefBooleanData(this, "key_linked");
        mIsHeldAway = Utility.getSharedPrefBooleanData(this, "key_heldaway");
    }

    /**
     * The response is parsed with Gson. It takes the success path only when the status is success
     * and the list is non-empty; anything else clears the screen and shows a toast. A
     * JsonSyntaxException sends the user to login. Progress is turned off in finally on every
     * path.
     */
    private final Response.Listener<String> accountsResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                Gson g = new GsonBuilder().serializeNulls().create();
                AccountList accountList = g.fromJson(response, AccountList.class);
                if (Utility.isStatusSuccess(accountList) && accountList.getInvAccountsList() != null
                        && accountList.getInvAccountsList().size() > 0) {
                    List<Account> invAccountsList = accountList.getInvAccountsList();
                    // Drop accounts that lack an id, number or name
                    for (int i = 0; i < invAccountsList.size(); i++) {
                        Account account = invAccountsList.get(i);
                        if (Utility.isValueNullOrEmpty(account.getAccountId() + "")
                                || Utility.isValueNullOrEmpty(account.getAccountNumber())
                                || Utility.isValueNullOrEmpty(account.getAccountName())) {
                            invAccountsList.set(i, null);
                        }
                    }
                    accountList.setInvAccountsList(invAccountsList);
                    accountList.getInvAccountsList().removeAll(Collections.singleton(null));
                    updateAccounts(accountList);
                } else {
                    updateWithNoData();
                    // A null model or a no-data status gets the generic message; any other failure
                    // shows the server's error text.
                    if (accountList == null || Utility.isStatusNoData(accountList)) {
                        Utility.showToastMessage(AccountsActivity.this, R.string.account_selector_error);
                    } else {
                        Utility.showToastMessage(AccountsActivity.this, accountList.getErrorText());
                    }
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                Utility.navigateToLogin(AccountsActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                updateProgress(false);
            }
        }
    };

    /**
     * Progress is turned off before the error is handed to the unauthorized-error dialog helper.
     */
    private final Response.ErrorListener accountsErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            updateProgress(false);
            Utility.showUnAuthErrorDialog(volleyError, AccountsActivity.this);
        }
    };

    /**
     * On success it refreshes both headings. On failure it only shows a toast, so the figures from
     * the last successful response stay on screen.
     */
    private final Response.Listener<String> gainLossResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                Gson g = new GsonBuilder().serializeNulls().create();
                GainLossModel gainLossModel = g.fromJson(response, GainLossModel.class);
                if (Utility.isStatusSuccess(gainLossModel)) {
                    updateGainLossData(gainLossModel);
                } else if (gainLossModel == null || Utility.isStatusNoData(gainLossModel)) {
                    Utility.showToastMessage(AccountsActivity.this, R.string.gain_loss_error);
                } else {
                    Utility.showToastMessage(AccountsActivity.this, gainLossModel.getErrorText());
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                Utility.navigateToLogin(AccountsActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                updateProgress(false);
            }
        }
    };

    /**
     * Mirrors accountsErrorListener for the gain/loss request.
     */
    private final Response.ErrorListener gainLossErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            updateProgress(false);
            Utility.showUnAuthErrorDialog(volleyError, AccountsActivity.this);
        }
    };

    /**
     * Shows the indicator, reloads the accounts (which leads on to gain/loss and a fragment swap),
     * then clears the search.
     */
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            com.syletix.apm.common.android.adk.Callback.onRefresh_ENTER();
            showRefresh(true);
            getAccountsData();
            clearSearchView();
            com.syletix.apm.common.android.adk.Callback.onRefresh_EXIT();
        }
    };

    /**
     * The flags are re-read before the request, so the reload uses their current preference
     * values.
     */
    @Override
    public void updateData() {
        updateLinkedAndHeldAway();
        getAccountsData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Passes the current query, or null after a clear, to whichever fragment type is attached. If
     * no fragment is attached, nothing happens.
     */
    public void loadData() {
        try {
            if (currentFragment != null && currentFragment instanceof MyInvestmentsFragment) {
                ((MyInvestmentsFragment) currentFragment).updateList(mQuery);
            } else if (currentFragment != null && currentFragment instanceof MyInvestmentsTableFragment) {
                ((MyInvestmentsTableFragment) currentFragment).updateList(mQuery);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Submit logs the query and drops focus, returning false so the SearchView still applies its
     * own submit handling. Every text change is stored and applied at once as a filter.
     */
    private SearchView.OnQueryTextListener mOnQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            D2CApplication.getInstance().sendUserAction(
                    getString(R.string.searched_with_in, query, mLabels.getMyInvestments()));
            mSearchView.clearFocus();
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            mQuery = newText;
            loadData();
            return true;
        }
    };

    /**
     * Nulls the stored query and empties the box without submitting, with false passed as
     * setQuery's submit argument.
     */
    private void clearSearchView() {
        mQuery = null;
        if (mSearchView != null) {
            mSearchView.setQuery("", false);
            mSearchView.clearFocus();
        }
    }

    public void showSearchView(boolean isShowSearchView) {
        if (isShowSearchView) {
            mSearchView.setVisibility(View.VISIBLE);
        } else {
            mSearchView.setVisibility(View.GONE);
        }
    }

    /**
     * mSelectedAccount is null until an account is chosen or restored; null means all accounts in
     * the gain/loss request.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Account mSelectedAccount;

    /**
     * Replaced on each updateCurrentFragment; loadData and updateUI check its type before using
     * it.
     */
    private Fragment currentFragment;
    public LinearLayout mLlyParent;
    private SearchView mSearchView;
    /**
     * Holds the latest search text; null after clearSearchView.
     */
    private String mQuery;
    private AccountsSpinnerAdapter accountsSpinnerAdapter;
    private Spinner accountsSpinner;

    /**
     * True only between collapseView and expandView; onScrollChanged reads it so that each
     * transition happens once per threshold crossing.
     */
    private boolean collapsed = false;
    /**
     * Each of these lifecycle overrides calls the matching Callback hook before the superclass
     * method and adds no other behaviour.
     */
    @Override
    public void onPostCreate(Bundle bundle)
    {
        com.syletix.apm.common.android.adk.Callback.onPostCreate(this);
        super.onPostCreate(bundle);
    }
    @Override
    public void onPostResume()
    {
        com.syletix.apm.common.android.adk.Callback.onPostResume(this);
        super.onPostResume();
    }
    @Override
    public void onRestart()
    {
        com.syletix.apm.common.android.adk.Callback.onRestart(this);
        super.onRestart();
    }
    @Override
    public void onResume()
    {
        com.syletix.apm.common.android.adk.Callback.onResume(this);
        super.onResume();
    }
    @Override
    public void onStop()
    {
        com.syletix.apm.common.android.adk.Callback.onStop(this);
        super.onStop();
    }
}
