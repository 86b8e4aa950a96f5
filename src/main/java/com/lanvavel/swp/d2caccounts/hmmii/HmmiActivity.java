/*
 * Shows an investment account picker, a heading of market value, cash and gain or loss, and a
 * chart fragment for the chosen account, all filled from two Volley GET requests whose JSON is
 * parsed with Gson. On create the activity reads the linked and held-away flags, builds the views
 * and requests the accounts list. A valid list fills the spinner, and picking an account requests
 * gain and loss data and rebuilds the chart fragment. When drill-down is enabled, the drill level,
 * the current asset class and the history list are shared with the chart fragment and a breadcrumb
 * row, and the back button walks them back.
 */
package com.lanvavel.swp.d2caccounts.hmmii;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.lanvavel.swp.d2caccounts.D2CApplication;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.accounts.AccountsSpinnerAdapter;
import com.lanvavel.swp.d2caccounts.glossary.GlossaryOverlayFragment;
import com.lanvavel.swp.d2caccounts.model.Account;
import com.lanvavel.swp.d2caccounts.model.AccountList;
import com.lanvavel.swp.d2caccounts.model.AssetClass;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Implements IUpdateActivity so the drawer can ask it to reload. mIsLinked, mIsHeldAway, mLabels,
 * updateProgress and showToastForLinkedAndHeldAway are not declared here, so they are inherited
 * from BaseNavigationDrawerActivity.
 */
public class HmmiActivity extends BaseNavigationDrawerActivity implements IUpdateActivity {

    public static final String TAG = HmmiActivity.class.getSimpleName();
    /**
     * One key serves both the launch intent extra and the saved-state bundle, so onCreate reads
     * the account the same way from either source.
     */
    private static final String ARG_ACCOUNT = "ARG_ACCOUNT";
    /**
     * Replaced on every accounts load and set to null when there is no data, so any code that
     * reads it must allow for null.
     */
    public AccountsSpinnerAdapter accountsSpinnerAdapter;
    private Spinner accountsSpinner;
    private LinearLayout hmmiDrillDownParent;
    private FlexboxLayout llyDrillDown;
    private Button backButton;
    private LayoutInflater mLayoutInflater;

    /**
     * History of asset classes chosen while drilling down: setAssetCategoryData appends to it, the
     * back button removes from it, and resetHmmiDrillDownOptions clears it.
     */
    private LinkedList<AssetClass> mAssetClassList = new LinkedList<>();
    /**
     * The asset class passed to the chart fragment; null means no asset class is chosen.
     */
    private AssetClass mAssetClass = null;
    /**
     * Zero means the top level with no drill-down; getFragment passes it to the chart fragment and
     * the back button lowers it.
     */
    private int mDrillLevel = 0;

    /**
     * Opens with no preset account, so onCreate leaves mSelectedAccount null and the gain and loss
     * request asks for accountType All.
     */
    public static Intent createIntent(Context context) {
        return createIntent(context, null);
    }

    /**
     * The Account is stored as a parcelable extra, which onCreate reads back with
     * getParcelableExtra.
     */
    public static Intent createIntent(Context context, Account account) {
        Intent intent = new Intent(context, HmmiActivity.class);
        intent.putExtra(ARG_ACCOUNT, account);
        return intent;
    }

    /**
     * The account whose data is shown; null stands for all accounts in the gain and loss request.
     */
    private Account mSelectedAccount;

    //______________________________________________________________________________________________

    // Event Listeners
    private final Spinner.OnItemSelectedListener onAccountSelectedListener =
            new Spinner.OnItemSelectedListener() {

        // Runs when the user picks an account and also when the spinner reports a selection set
        // from code.
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            try {
                mSelectedAccount = accountsSpinnerAdapter.getItem(position);
                // Also stored app-wide so that setDataToAccountSpinner can select the same account
                // again after the next accounts load.
                D2CApplication.SELECTED_ACCOUNT = mSelectedAccount;
                // Guarded because llyDrillDown is only looked up when drill-down is on, and the
                // reset uses it.
                if (Constants.IS_HMMI_DRILLDOWN) {
                    resetHmmiDrillDownOptions();
                }
                getDependentData();
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            }catch  (Exception e) {
                e.printStackTrace();
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    };

    /**
     * Parses the accounts list, removes unusable entries, then fills the spinner or shows the
     * no-data state and a toast.
     */
    private Response.Listener<String> accountsResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                Gson gson = new GsonBuilder().serializeNulls().create();
                AccountList accountList = gson.fromJson(response,AccountList.class);
                if (Utility.isStatusSuccess(accountList) &&
                        accountList.getInvAccountsList() != null &&
                        accountList.getInvAccountsList().size() > 0) {
                    List<Account> accounts = accountList.getInvAccountsList();
                    for (int i=0; i<accounts.size();i++) {
                        Account account = accounts.get(i);
                        // An account counts as unusable when its id, number or name is empty;
                        // these are the same three fields the request asks for.
                        if (Utility.isValueNullOrEmpty(account.getAccountId() + "") ||
                                Utility.isValueNullOrEmpty(account.getAccountNumber()) ||
                                Utility.isValueNullOrEmpty(account.getAccountName())) {
                            // Setting the entry to null instead of removing it keeps the loop
                            // index in step with the list; every null is then removed in one pass
                            // after the loop.
                            accounts.set(i,null);
                        }
                    }
                    accountList.setInvAccountsList(accounts);
                    accountList.getInvAccountsList().removeAll(Collections.singleton(null));
                    updateAccounts(accountList);
                } else {
                    updateWithNoData();
                    // A null parse or a no-data status gets the generic message; any other failure
                    // status shows the server's own error text.
                    if (accountList == null || Utility.isStatusNoData(accountList)) {
                        Utility.showToastMessage(HmmiActivity.this,R.string.account_selector_error);
                    } else {
                        Utility.showToastMessage(HmmiActivity.this,accountList.getErrorText());
                    }
                }
            }  catch(JsonSyntaxException e) {
                e.printStackTrace();
                // A body that is not valid JSON sends the user to the login screen instead of
                // showing an error.
                Utility.navigateToLogin(HmmiActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
               // In finally so the progress indicator is hidden even when parsing or the UI update
               // throws.
               updateProgress(false);
            }
        }
    };

    private Response.ErrorListener accountsErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Hides progress first, then hands the Volley error to the shared dialog helper.
            updateProgress(false);
        Utility.showUnAuthErrorDialog(error, HmmiActivity.this);
        }
    };

    /**
     * On success the heading is filled; on failure only a toast is shown and the heading keeps its
     * last values.
     */
    private Response.Listener<String> gainLossResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                Gson gson = new GsonBuilder().serializeNulls().create();
                GainLossModel gainLossModel = gson.fromJson(response,GainLossModel.class);
                if (Utility.isStatusSuccess(gainLossModel)) {
                    updateGainLossData(gainLossModel);
                } else {
                    if (gainLossModel == null || Utility.isStatusNoData(gainLossModel)) {
                        Utility.showToastMessage(HmmiActivity.this,R.string.gain_loss_error);
                    } else {
                        Utility.showToastMessage(HmmiActivity.this,gainLossModel.getErrorText());
                    }
                }
            } catch(JsonSyntaxException e) {
                e.printStackTrace();
                Utility.navigateToLogin(HmmiActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                updateProgress(false);
            }
        }
    };

    private Response.ErrorListener gainLossErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            updateProgress(false);
            Utility.showUnAuthErrorDialog(error, HmmiActivity.this);
        }
    };

    private View.OnClickListener hmmiDrillDownOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Expects each drill-down view to carry its AssetClass as the view tag; any other tag
            // would throw ClassCastException.
            mAssetClass = (AssetClass) v.getTag();
            Utility.showToastMessage(HmmiActivity.this,"Clicked on "+mAssetClass.getName());
        }
    };

    private View.OnClickListener backButtonOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Nothing happens at level 0 or 1. Example: at level 2 the level drops to 1 and
            // history index 0 is removed, so the screen goes back to the top level. At level 3 the
            // level drops to 2 and index 1 is removed, then it drops again to 1 and index 0
            // becomes the current class.
            if(mDrillLevel > 1) {
                mDrillLevel--;
                mAssetClassList.remove(mDrillLevel-1);
                if(mDrillLevel == 1) {
                    setAssetCategoryData(null);
                    setDrillLevel(0);
                    // Keeps the first breadcrumb child and removes every later one, the same as
                    // resetHmmiDrillDownOptions.
                    llyDrillDown.removeViews(1, llyDrillDown.getChildCount()-1);
                } else {
                    mDrillLevel--;
                    mAssetClass = mAssetClassList.get(mDrillLevel-1);
                    // Keeps the first mDrillLevel breadcrumb views and removes the rest; at the
                    // new level 1 this removes everything after the first child.
                    llyDrillDown.removeViews(mDrillLevel, llyDrillDown.getChildCount()-mDrillLevel);
                }
                // Rebuilds the chart with the lowered level and asset class, since getFragment
                // reads them only when it is called.
                updateCurrentFragment();
            }
        }
    };

    //______________________________________________________________________________________________

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hmmi);

        // Saved state takes precedence, so after a rotation the account chosen in the spinner wins
        // over the one the activity was launched with.
        if (savedInstanceState != null) {
            mSelectedAccount = savedInstanceState.getParcelable(ARG_ACCOUNT);
        } else {
            mSelectedAccount = getIntent().getParcelableExtra(ARG_ACCOUNT);
        }

        // Must come before getAccountsData because the request query uses mIsLinked and
        // mIsHeldAway; initUi must also come first because the response handlers use the spinner.
        updateLinkedAndHeldAway();
        initUi();
        getAccountsData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Done in onStart so the title is set again every time the activity returns to the
        // foreground.
        updateAppBarTitle(mLabels.getHMMoneyisInvested());
    }

    private void initUi() {
        accountsSpinner = (Spinner) findViewById(R.id.accounts_spinner);
        accountsSpinner.setOnItemSelectedListener(onAccountSelectedListener);
        accountsSpinner.setBackgroundColor(ColorUtils.adjustAlpha(ContextCompat.getColor(this, R.color.primary), 0.80f));
        hmmiDrillDownParent = (LinearLayout) findViewById(R.id.hmmiDrillDownParent);
        backButton = (Button) findViewById(R.id.backButton);
        // llyDrillDown and mLayoutInflater are set only in this branch; with drill-down off, the
        // breadcrumb row and back button are simply hidden.
        if (Constants.IS_HMMI_DRILLDOWN) {
            llyDrillDown = (FlexboxLayout) findViewById(R.id.llyDrillDown);
            mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            resetHmmiDrillDownOptions();
        } else {
            hmmiDrillDownParent.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the current account so that onCreate can restore it from the bundle.
        outState.putParcelable(ARG_ACCOUNT, mSelectedAccount);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Removes the rotation hint and glossary overlays by tag so that neither one is still
        // shown when the activity comes back.
        Fragment hintFragment = getSupportFragmentManager().findFragmentByTag("RotationHintFragment");
        if (hintFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(hintFragment).commit();
        }

        Fragment glossaryOverlayFragment = getSupportFragmentManager().findFragmentByTag("GlossaryOverlayFragment");
        if (glossaryOverlayFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(glossaryOverlayFragment).commit();
        }
    }

    //______________________________________________________________________________________________

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.glossary, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case R.id.glossary:
                // Records the glossary selection, labelled with the screen title, before opening
                // the overlay.
                D2CApplication.getInstance().sendUserAction(getString(R.string.smart_glossary_selected, mLabels.getHMMoneyisInvested()));
                showGlossaryFragment();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    private void showGlossaryFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The tag must match the one onPause looks up, and adding the transaction to the back
        // stack lets the Back key close the overlay.
        ft.add(R.id.content_container, GlossaryOverlayFragment.newInstance(false, "HmmiActivity"), "GlossaryOverlayFragment");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack(null);
        ft.commit();
    }

    //______________________________________________________________________________________________

    @Override
    public String getNavigationItem() {
        return  mLabels.getHMMoneyisInvested();
    }

    private Fragment getFragment() {
        // Builds a new chart fragment from the current account, flags, drill level and asset
        // class; later changes reach the screen only through updateCurrentFragment.
        return HMMIIChartFragment.newInstance(mSelectedAccount , mIsLinked , mIsHeldAway, mDrillLevel, mAssetClass );
    }

    //______________________________________________________________________________________________

    private void updateAccountsHeading(GainLossModel gainLossModel) {
        try {
            TextView gainLossValue = (TextView) findViewById(R.id.accounts_heading_gain_loss_value);
            TextView marketValue = (TextView) findViewById(R.id.accounts_heading_market_value);
            TextView cashValue = (TextView) findViewById(R.id.accounts_heading_total_cash_value);
            TextView gainLossPercentage = (TextView) findViewById(R.id.accounts_heading_gain_loss_percent);
            ImageView gainLossImageView = (ImageView) findViewById(R.id.accounts_heading_gain_loss_arrow);

            // With gain and loss turned off, the gain slot shows the year-to-date net change and
            // relabels itself, and the percent and arrow are hidden. This matches the
            // isYtdchgInsteadUglFlag parameter sent by getGainLossData.
            if(!Constants.IS_SHOWGAINLOSS) {
                if (gainLossModel != null) {
                    gainLossValue.setText(FormatHelper.formatCurrency(gainLossModel.getNetChange_YTD()));
                    marketValue.setText(FormatHelper.formatCurrency(gainLossModel.getCurrentMarketValue()));
                    cashValue.setText(FormatHelper.formatCurrency(gainLossModel.getTotalAvlCash()));
                } else {
                    gainLossValue.setText("");
                    marketValue.setText("");
                    cashValue.setText("");
                }
                TextView tvGainLossLabel = (TextView) findViewById(R.id.accounts_heading_gain_loss_label);
                tvGainLossLabel.setText(R.string.ytd_change);
                gainLossPercentage.setVisibility(View.GONE);
                gainLossImageView.setVisibility(View.GONE);
            } else {
                if (gainLossModel != null) {
                    gainLossValue.setText(FormatHelper.formatCurrency(gainLossModel.getUnrealizedGainLoss()));
                    marketValue.setText(FormatHelper.formatCurrency(gainLossModel.getCurrentMarketValue()));
                    cashValue.setText(FormatHelper.formatCurrency(gainLossModel.getTotalAvlCash()));
                    gainLossPercentage.setText(FormatHelper.formatPercent(gainLossModel.getUnrealizedGainLossPercent()));
                    gainLossImageView.setVisibility(View.VISIBLE);
                    // compareTo is used instead of equals because BigDecimal.equals also compares
                    // scale: 0.00 compared with ZERO gives 0 here, while equals would report
                    // false.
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
                    // A null model, from a no-data state, blanks every value and hides the arrow.
                    gainLossValue.setText("");
                    marketValue.setText("");
                    cashValue.setText("");
                    gainLossPercentage.setText("");
                    gainLossImageView.setVisibility(View.GONE);
                }
            }
        } catch(NullPointerException ne) {
            ne.printStackTrace();
        } catch  (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retrieve data from the network that's dependent on the selected account.
     */
    private void getDependentData() {
        try {
            // Skipped while the activity is finishing so that no request or fragment transaction
            // starts on a closing screen.
            if (!isFinishing()) {
                if (Utility.isNetworkAvailable(HmmiActivity.this)) {
                    // The chart fragment is replaced right away and does not wait for the gain and
                    // loss response; only the heading depends on that response.
                    getGainLossData();
                    updateCurrentFragment();
                } else {
                    Utility.showDialog(HmmiActivity.this, R.string.internet_connection);
                }
            }
        } catch(NullPointerException e) {
            e.printStackTrace();
        } catch  (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateCurrentFragment() {
        try {
            if (!isFinishing()) {
                Fragment fragment = getFragment();
                if (fragment != null && getSupportFragmentManager() != null) {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.accounts_content_frame, fragment)
                            .commit();
                }
            }
            // Runs on every call, including while finishing, because it sits outside the
            // isFinishing check.
            showToastForLinkedAndHeldAway(mIsLinked,mIsHeldAway);

        } catch(NullPointerException npe) {
            npe.printStackTrace();
        } catch(IllegalArgumentException iae) {
            iae.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDataToAccountSpinner(List<Account> accounts) {
        try {
            accountsSpinnerAdapter = new AccountsSpinnerAdapter(this, accounts, true);
            accountsSpinner.setAdapter(accountsSpinnerAdapter);
            // Selects the account stored app-wide. Selection changes are reported to
            // onAccountSelectedListener, which refreshes the dependent data on its own.
            accountsSpinner.setSelection(accountsSpinnerAdapter.getPositionForItem(D2CApplication.SELECTED_ACCOUNT));
            accountsSpinner.setEnabled(true);
            // With exactly one account, that account is forced as the selection at spinner
            // position 1 and the spinner is disabled so it cannot be changed.
            if(accounts.size() == 1) {
                mSelectedAccount = accounts.get(0);
                D2CApplication.SELECTED_ACCOUNT = mSelectedAccount;
                accountsSpinner.setSelection(1);
                accountsSpinner.setEnabled(false);
            }
            getDependentData();
        } catch(NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateAccounts(AccountList accountList) {
        // A null list and an empty list lead to the same no-data state and error toast.
        if(accountList != null) {
            List<Account> accounts = accountList.getInvAccountsList();
            if (accounts != null && accounts.size() > 0) {
                setDataToAccountSpinner(accounts);
            } else {
                updateWithNoData();
                Utility.showToastMessage(HmmiActivity.this,R.string.account_selector_error);
            }
        } else {
            updateWithNoData();
            Utility.showToastMessage(HmmiActivity.this,R.string.account_selector_error);
        }
    }

    private void updateWithNoData() {
        // Passing a null adapter empties the spinner; the heading is then blanked and the chart is
        // rebuilt for whatever account is still stored.
        accountsSpinnerAdapter = null;
        accountsSpinner.setAdapter(accountsSpinnerAdapter);
        updateGainLossData(null);
        updateCurrentFragment();
    }

    private void getAccountsData() {
        try {
            if(Utility.isNetworkAvailable(HmmiActivity.this)) {
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                // The flags are sent as "1" or "0"; LinkedHashMap keeps the query parameters in
                // the order they are put.
                params.put("isLinkedflag", mIsLinked ? "1" : "0");
                params.put("isHeldAwayFlag", mIsHeldAway ? "1" : "0");
                params.put("isPortfolioflag", "0");
                params.put("isShadowFlag", "0");
                // Limits the response to the three fields that accountsResponseListener checks.
                params.put("fields", "accountId,accountNumber,accountName");

                String url = String.format("https://mobile.api.example/api/portfolio-accounting-soa/rest/services/user/%s/accounts",ApiConstants.ENTITY_ID);
                StringRequest accountsRequest = new StringRequest(Request.Method.GET,
                        ApiConstants.getURLWithParameters(url,params),
                        accountsResponseListener, accountsErrorListener) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return Utility.getHeaders(HmmiActivity.this);
                    }
                };
                // Requests are queued under the activity's TAG, and headers are built fresh for
                // each request by getHeaders.
                D2CApplication.getInstance().addToRequestQueue(accountsRequest, TAG);
                // Turned off again in finally of the response listener or in the error listener.
                updateProgress(true);
            } else {
                Utility.showDialog(HmmiActivity.this,R.string.internet_connection);
            }
        } catch(NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateGainLossData(GainLossModel gainLossModel) {
        updateAccountsHeading(gainLossModel);
    }

    /**
     * Has no network check of its own; it relies on getDependentData having checked first.
     */
    private void getGainLossData() {
        try {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("isLinkedflag", mIsLinked ? "1" : "0");
            params.put("isHeldAwayFlag", mIsHeldAway ? "1" : "0");
            params.put("isPortfolioflag", "0");
            params.put("isRoundedFlag", "1");
            params.put("isIncludeFeeFlg", "0");
            params.put("isNetchgOverrideflag", "0");
            params.put("isShadowFlag", "0");
            if(!Constants.IS_SHOWGAINLOSS) {
                params.put("isYtdchgInsteadUglFlag", "1");
            }
            // A null account asks for the total over all accounts; otherwise the request is
            // narrowed to the selected account number.
            if (mSelectedAccount != null) {
                params.put("accountType", "Account");
                params.put("accountNumber", mSelectedAccount.getAccountNumber());
            } else {
                params.put("accountType", "All");
            }
            params.put("fields", "currentMarketValue,totalAvlCash,unrealizedGainLoss,unrealizedGainLossPercent,netChange_YTD");
            String url = String.format("https://mobile.api.example/api/portfolio-accounting-soa/rest/services/user/%s/calculate/gainloss_activity",ApiConstants.ENTITY_ID);
            StringRequest gainLossRequest = new StringRequest(Request.Method.GET,
                    ApiConstants.getURLWithParameters(url,params),
                    gainLossResponseListener, gainLossErrorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return Utility.getHeaders(HmmiActivity.this);
                }
            };
            // The response is handled by gainLossResponseListener, which fills the heading through
            // updateGainLossData.
            D2CApplication.getInstance().addToRequestQueue(gainLossRequest, TAG);
            updateProgress(true);
        } catch(NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateLinkedAndHeldAway() {
        // Reads both flags from shared preferences; they drive the request parameters, the chart
        // fragment and the linked and held-away toast.
        mIsLinked = Utility.getSharedPrefBooleanData(this, "key_linked");
        mIsHeldAway = Utility.getSharedPrefBooleanData(this,"key_heldaway");
    }

    @Override
    public void updateData() {
        // Reads the flags again before the new accounts request so that it uses the current
        // preference values.
        updateLinkedAndHeldAway();
        getAccountsData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void setAssetCategoryData(AssetClass assetClass) {
        // Null clears the current class but leaves the history alone; a non-null class becomes
        // current and is appended to the history for the back button.
        mAssetClass = assetClass;
        if (assetClass != null) {
            mAssetClassList.add(assetClass);
        }
    }

    public void setDrillLevel(int drillLevel) {
        mDrillLevel = drillLevel;
    }

    public void showHmmiDrillDownOptions() {
        try{
        if(mAssetClass != null){
            // Adds one breadcrumb view named after the current class. Repeated calls at the same
            // level each add another view.
            View hmmiDrillDownOption = mLayoutInflater.inflate(R.layout.element_hmmi_drill_down_item, null);
            TextView assetName = (TextView) hmmiDrillDownOption.findViewById(R.id.textViewAssetCategoryName);
            assetName.setText(mAssetClass.getName());
            llyDrillDown.addView(hmmiDrillDownOption);
            // The label shows one less than the current level; at drill level 3 the button reads
            // level 2.
            String backButtonText = getResources().getString(R.string.back_to_level,""+(mDrillLevel-1));
            backButton.setText(backButtonText);
            backButton.setOnClickListener(backButtonOnClickListener);
            hmmiDrillDownParent.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
        }else{
            // With no class chosen, the breadcrumb row, history and level all return to the
            // top-level state.
            resetHmmiDrillDownOptions();
        }
        } catch(NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetHmmiDrillDownOptions() {
        // The first child is kept; with four children, removeViews(1, 3) leaves only that one.
        if(llyDrillDown.getChildCount() >1){
            llyDrillDown.removeViews(1, llyDrillDown.getChildCount()-1);
        }
        hmmiDrillDownParent.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        // After the views are cleared, the history is emptied and the current class and level go
        // back to null and 0, matching the top level.
        if (mAssetClassList != null) {
            mAssetClassList.clear();
        }
        setAssetCategoryData(null);
        setDrillLevel(0);
    }
}
