/*
 * Shows the holdings of one asset class in a list. The screen is opened through createIntent, and
 * onCreate unpacks the extras, colors the toolbar from the asset class, builds the note with a red
 * asterisk and sends one GET request for the assets. The request carries flags and an optional
 * account number taken from the extras. Its Volley listeners hide the spinner and then either fill
 * the list through HoldingsListAdapter or show a message. mIsAssetsNotSeicustody is shared by the
 * response path and the scroll listener: it is set when a loaded holding has a custody flag of 0,
 * and the note is visible only while that flag is set and the list is at rest.
 */
package com.lanvavel.swp.d2caccounts.hmmii;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syletix.apm.common.android.adk.Callback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.lanvavel.swp.d2caccounts.BaseActivity;
import com.lanvavel.swp.d2caccounts.D2CApplication;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.model.Account;
import com.lanvavel.swp.d2caccounts.model.AssetClass;
import com.lanvavel.swp.d2caccounts.model.AssetsList;
import com.lanvavel.swp.d2caccounts.model.Holding;
import com.lanvavel.swp.d2caccounts.myinvestments.HoldingsListAdapter;
import com.lanvavel.swp.d2caccounts.utils.ApiConstants;
import com.lanvavel.swp.d2caccounts.utils.Constants;
import com.lanvavel.swp.d2caccounts.utils.ProgressSpinner;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HMMIIDetailActivity extends BaseActivity {

    /**
     * TAG is also the Volley request tag, so onDestroy can cancel what getAssetsCategorieWiseData
     * queued. Every instance of this activity shares the same tag.
     */
    private static final String TAG = HMMIIDetailActivity.class.getSimpleName();

    /**
     * HMMII Detail Activity Constants.
     */
    private static final String ARG_ASSET_CLASS = "ARG_ASSET_CLASS";
    /**
     * These keys and ARG_ASSET_CLASS are written by createIntent and read back in onCreate, so the
     * two must stay in step. A missing boolean extra reads as false.
     */
    private static final String ARG_ACCOUNT = "ARG_ACCOUNT";
    private static final String ARG_ISLINKED = "ARG_ISLINKED";
    private static final String ARG_ISHELDAWAY = "ARG_ISHELDAWAY";

    private ProgressSpinner mProgress;
    /**
     * Set in onCreate from the extras and read by setUpToolbar for the toolbar color and title, so
     * it must be assigned before setUpToolbar runs.
     */
    private AssetClass assetClass;
    private ListView listView;

    /**
     * Whether any loaded asset is not held in SEI Custody.
     */
    private boolean mIsAssetsNotSeicustody = false;

    /**
     * View that shows the note about assets not held in SEI Custody.
     */
    private TextView mTxtAssetsNotSeicustody;

    /**
     * The onTitleClickListener OnClickListener that closes the screen when the title is clicked.
     */
    private final View.OnClickListener onTitleClickListener = new View.OnClickListener() {
        // Tapping the title finishes this activity, which returns to the screen that started it.
        // The call sits between Callback's enter and exit calls.
        @Override
        public void onClick(View v) {
            Callback.onClick_ENTER(v);
            finish();
            Callback.onClick_EXIT();
        }
    };

    /**
     * The assets api onResponse {@link Response.Listener} listener.
     */
    private Response.Listener<String> assetsResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // Runs once the GET completes. The finally block hides the spinner on every path,
            // including parse failures and other exceptions.
            try {
                Gson gson = new GsonBuilder()
                        .serializeNulls()
                        .create();
                // A body that cannot be parsed as AssetsList throws JsonSyntaxException, and that
                // case routes the user to login instead of showing a message.
                AssetsList model = gson.fromJson(response, AssetsList.class);
                // Only a success status reaches updateAssetsData, which decides whether the note
                // flag is set.
                if (Utility.isStatusSuccess(model)) {
                    updateAssetsData(model.getHoldingDetails());
                } else {
                    // Any non-success status clears the note flag so the note stays hidden. A
                    // no-data status gets the generic assets_error text, and any other failure
                    // shows the server's error text.
                    mIsAssetsNotSeicustody = false;
                    if (Utility.isStatusNoData(model)) {
                        Utility.showToastMessage(HMMIIDetailActivity.this, R.string.assets_error);
                    } else {
                        Utility.showToastMessage(HMMIIDetailActivity.this, model.getErrorText());
                    }
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                Utility.navigateToLogin(HMMIIDetailActivity.this);
            } catch (Exception e) {
                // Other exceptions are only logged, and the list keeps whatever it already showed.
                e.printStackTrace();
            } finally {
                updateProgress(false);
            }
        }
    };

    /**
     * Implementation of {@link com.android.volley.Response.ErrorListener ErrorListener} callback method.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Network and HTTP failures arrive here. The spinner is hidden first, then every
            // VolleyError is passed to showUnAuthErrorDialog.
            updateProgress(false);
            Utility.showUnAuthErrorDialog(volleyError, HMMIIDetailActivity.this);
        }
    };

    /**
     * The onScrollListerner is aa callback onScrollListener to listen the scroll event.
     */
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The note is hidden while the list moves and comes back once it rests, but only if
            // the flag is set.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                showAssetsNotSeicustody(true);
            } else {
                showAssetsNotSeicustody(false);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // Not implemented.
        }
    };

    /**
     * static method for creating the intent of the Activity.
     * @param context A context to get the class name.
     * @param assetClass A parcelable object of the {@link AssetClass} selected.
     * @param account A parcelable object of the {@link Account} selected.
     * @param isLinked boolean flag to indicate whether selected account is linked.
     * @param isHeldAway boolean flag to indicate whether selected account is held away.
     * @return Intent object.
     */
    public static Intent createIntent(Context context, AssetClass assetClass, Account account, boolean isLinked,
                                      boolean isHeldAway) {
        // account may be null, and getAssetsCategorieWiseData turns a null account into an
        // all-accounts request. Both objects travel as Parcelables.
        Intent intent = new Intent(context, HMMIIDetailActivity.class);
        intent.putExtra(ARG_ASSET_CLASS, assetClass);
        intent.putExtra(ARG_ACCOUNT, account);
        intent.putExtra(ARG_ISLINKED, isLinked);
        intent.putExtra(ARG_ISHELDAWAY, isHeldAway);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Callback.onCreate(this);
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below. assetClass must be read before
        // setUpToolbar, which uses its color and name.
        setContentView(R.layout.activity_hmmii_detail);
        try {
            Intent intent = getIntent();
            assetClass = intent.getParcelableExtra(ARG_ASSET_CLASS);
            Account account = intent.getParcelableExtra(ARG_ACCOUNT);
            boolean isLinked = intent.getBooleanExtra(ARG_ISLINKED, false);
            boolean isHeldAway = intent.getBooleanExtra(ARG_ISHELDAWAY, false);

            // If assetClass is null, setUpToolbar throws and the catch below only logs it. In that
            // case no request is sent and the list stays empty.
            setUpToolbar();
            mProgress = (ProgressSpinner) findViewById(R.id.progress);
            listView = (ListView) findViewById(R.id.hmmii_detail_listview);
            // Attaching the scroll listener lets the custody note hide while the list moves.
            listView.setOnScrollListener(onScrollListener);
            listView.setDividerHeight(0);
            listView.setDivider(null);
            mTxtAssetsNotSeicustody = (TextView) findViewById(R.id.txt_assets_not_seicustody);
            // Only the asterisk is red, because the span covers 0 to asterisk.length(). With a
            // one-character asterisk, only index 0 is colored, and the space and message keep the
            // default color.
            final String asterisk = Utility.getResourceString(this, R.string.asterisk_symbol);
            SpannableString assetsNotSeicustodyWithAsterisk = new SpannableString(asterisk + " "
                    + Utility.getResourceString(this, R.string.assets_not_seicustody));
            assetsNotSeicustodyWithAsterisk.setSpan(
                    new ForegroundColorSpan(Color.RED), 0,
                    asterisk.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            mTxtAssetsNotSeicustody.setText(assetsNotSeicustodyWithAsterisk);
            // The request is sent last, after every view its listeners touch has been looked up.
            getAssetsCategorieWiseData(assetClass, account, isLinked, isHeldAway);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void setUpToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar and the status bar both take assetClass.getColor(). This is the same color
        // the table rows and pie sectors use for this asset class.
        toolbar.setBackgroundColor(assetClass.getColor());
        TextView title = (TextView) findViewById(R.id.app_bar_title);
        title.setText(assetClass.getName());
        setStatusBarColor(assetClass.getColor());
        title.setOnClickListener(onTitleClickListener);
    }

    /**
     * This method is used to fetch the available assets data based on selected account type and
     * the selected assetCLass.
     * @param assetClass A parcelable object of the {@link AssetClass} selected.
     * @param mSelectedAccount A parcelable object of the {@link Account} selected.
     * @param mIsLinked boolean flag to indicate whether selected account is linked.
     * @param mIsHeldAway boolean flag to indicate whether selected account is held away.
     */
    @SuppressWarnings("ConstantConditions")
    private void getAssetsCategorieWiseData(AssetClass assetClass, Account mSelectedAccount,
                                            boolean mIsLinked, boolean mIsHeldAway) {
        try {
            // LinkedHashMap iterates in insertion order, so the parameters keep the order they are
            // put in. The two booleans are sent as "1" or "0", and the other flags are fixed for
            // this screen.
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            params.put("isLinkedflag", mIsLinked ? "1" : "0");
            params.put("isHeldAwayFlag", mIsHeldAway ? "1" : "0");
            params.put("isPortfolioflag", "0");
            params.put("isRoundedFlag", "1");
            params.put("firmId", "" + Constants.FIRM_ID);
            params.put("poId", "" + Constants.PO_ID);
            params.put("isMuPriceFlag", "0");
            params.put("isSeiCustodyFlag", "1");
            params.put("isCashAsset", "0");
            params.put("isShadowFlag", "0");
            // toDate is today's date formatted with DATE_FORMAT_MM_DD_YYYY, so the values come for
            // the current date.
            params.put("toDate", Utility.getCurrentDate(Constants.DATE_FORMAT_MM_DD_YYYY));

            // investmentCategory is sent only for a non-empty name. Every & becomes @@@, so
            // "Stocks & Bonds" is sent as "Stocks @@@ Bonds".
            if (assetClass != null && !Utility.isValueNullOrEmpty(assetClass.getName())) {
                params.put("investmentCategory", (assetClass.getName().contains("&")) ?
                        assetClass.getName().replaceAll("&", "@@@") : assetClass.getName());
            }

            // With an account, the results are grouped by account and limited to its number.
            // Without one, the request asks for all accounts with no grouping.
            if (mSelectedAccount != null) {
                params.put("groupBy", "Accounts");
                params.put("accountType", "Account");
                params.put("accountNumber", mSelectedAccount.getAccountNumber());
            } else {
                params.put("groupBy", "No Group");
                params.put("accountType", "All");
            }

            // fields is a single comma-joined list running from assetName to seiCustodyFlag.
            // seiCustodyFlag is requested so that updateAssetsData can test each holding's custody
            // flag.
            params.put("fields", (new StringBuffer()
                    .append("assetName")
                    .append(",")
                    .append("assetIdentifier")
                    .append(",")
                    .append("investmentCategory")
                    .append(",")
                    .append("price")
                    .append(",")
                    .append("tradedQty")
                    .append(",")
                    .append("unrealizedGainLoss")
                    .append(",")
                    .append("unrealizedGainLossPercent")
                    .append(",")
                    .append("estimatedAnnualIncome")
                    .append(",")
                    .append("marketValue")
                    .append(",")
                    .append("costBasis")
                    .append(",")
                    .append("bookingBasisCd")
                    .append(",")
                    .append("seiCustodyFlag")).toString());

            // ApiConstants.ENTITY_ID fills the %s path segment of the assets endpoint.
            String url = String.format(
                    "https://mobile.api.example/api/portfolio-accounting-soa/rest/services/user/%s/assets",
                    ApiConstants.ENTITY_ID);

            // For this GET, the parameters are appended to the URL by getURLWithParameters.
            // getHeaders is overridden so the request carries the headers from Utility.getHeaders.
            StringRequest assetsRequest = new StringRequest(Request.Method.GET,
                    ApiConstants.getURLWithParameters(url, params), assetsResponseListener, errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return Utility.getHeaders(HMMIIDetailActivity.this);
                }
            };

            // The TAG tag lets onDestroy cancel this request. The spinner is shown after queueing;
            // Volley posts responses to the main thread, so they run only after this method
            // returns and hide the spinner later.
            D2CApplication.getInstance().addToRequestQueue(assetsRequest, TAG);
            updateProgress(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This method is used to update the assets data on holding list.
     * @param holdingList The holding list objects contains nformation about assets data.
     */
    private void updateAssetsData(List<Holding> holdingList) {
        try {
            // A null or empty list clears the note flag and shows assets_error. The adapter is
            // replaced only when there are holdings to show.
            if (holdingList != null && holdingList.size() > 0) {
                HoldingsListAdapter adapter = new HoldingsListAdapter(this, holdingList);
                listView.setAdapter(adapter);
                // The scan stops at the first holding whose flag is 0. For flags 1,1,0,1 it stops
                // at index 2 and sets the note flag; if no flag is 0, the note flag keeps its
                // current value.
                for (int i = 0, size = holdingList.size(); i < size; i++) {
                    Holding holding = holdingList.get(i);
                    if (holding.getSeiCustodyFlag() == 0) {
                        mIsAssetsNotSeicustody = true;
                        break;
                    }
                }
                // Passing true shows the note right away, since the list has just loaded and is
                // not scrolling. The note still appears only if the flag is set.
                showAssetsNotSeicustody(true);
            } else {
                mIsAssetsNotSeicustody = false;
                Utility.showToastMessage(this, R.string.assets_error);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates our custom progress bar.
     */
    private void updateProgress(boolean isProgress) {
        // mProgress is null if onCreate did not reach its lookup or the view was not found. In
        // that case, calls from the listeners do nothing.
        if (mProgress != null) {
            if (isProgress) {
                mProgress.setVisibility(View.VISIBLE);
            } else {
                mProgress.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests queued under TAG so their listeners do not run against this
        // finished screen. Because TAG is shared, this also cancels requests from another instance
        // of this activity.
        D2CApplication.getInstance().cancelPendingRequest(TAG);
    }

    /**
     * This method is used to update the visibility of txt_assets_not_seicustody.
     * @param isShow whether the note may be shown.
     */
    private void showAssetsNotSeicustody(boolean isShow) {
        // The note is visible only when both the flag and the caller allow it. For example, a set
        // flag during scrolling still gives GONE.
        if (mIsAssetsNotSeicustody && isShow) {
            mTxtAssetsNotSeicustody.setVisibility(View.VISIBLE);
        } else {
            mTxtAssetsNotSeicustody.setVisibility(View.GONE);
        }
    }

    /**
     * Each lifecycle override reports to Callback before calling super, as onCreate does.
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
