/*
 * Builds the account dashboard screen. When its view is created, and on each swipe refresh, it
 * reads the linked and held-away preferences. It then fires independent requests for the gain/loss
 * heading, the market-value chart and the account list, plus the RMD, IRA, ISA, cash-access and
 * SBLOC summaries when their flags are on. Queued GET requests report back through paired response
 * and error listeners, while POST requests run through ServerAsyncTask and return to onComplete
 * keyed by their URL. RMD and IRA results merge into one deduplicated, sorted list behind one
 * pager, and CAA and SBLOC results do the same behind a second pager, each with its own row of dot
 * indicators. Each data request raises the host's progress indicator and its response or error
 * path lowers it again.
 */
package com.lanvavel.swp.d2caccounts.dashboard;

import android.app.Dialog;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lanvavel.swp.d2caccounts.D2CApplication;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.arcotlogin.IAsyncCaller;
import com.lanvavel.swp.d2caccounts.charting.HistoricMarketValueChartView;
import com.lanvavel.swp.d2caccounts.customview.ZoomOutPageTransformer;
import com.lanvavel.swp.d2caccounts.model.Account;
import com.lanvavel.swp.d2caccounts.model.CaaList;
import com.lanvavel.swp.d2caccounts.model.CaaSblocModel;
import com.lanvavel.swp.d2caccounts.model.DashboardAccountList;
import com.lanvavel.swp.d2caccounts.model.GainLossModel;
import com.lanvavel.swp.d2caccounts.model.IraList;
import com.lanvavel.swp.d2caccounts.model.IsaList;
import com.lanvavel.swp.d2caccounts.model.IsaModel;
import com.lanvavel.swp.d2caccounts.model.Labels;
import com.lanvavel.swp.d2caccounts.model.MarketValuePoint;
import com.lanvavel.swp.d2caccounts.model.MarketValuePointList;
import com.lanvavel.swp.d2caccounts.model.RmdIraModel;
import com.lanvavel.swp.d2caccounts.model.RmdList;
import com.lanvavel.swp.d2caccounts.model.SblocList;
import com.lanvavel.swp.d2caccounts.model.ServiceResultWrapper;
import com.lanvavel.swp.d2caccounts.navigationdrawer.NavigationDrawerFragment;
import com.lanvavel.swp.d2caccounts.utils.ApiConstants;
import com.lanvavel.swp.d2caccounts.utils.Constants;
import com.lanvavel.swp.d2caccounts.utils.FormatHelper;
import com.lanvavel.swp.d2caccounts.utils.ServerAsyncTask;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements IAsyncCaller so that ServerAsyncTask results come back through onComplete. Many
 * methods cast getActivity() to DashboardActivity, so this fragment works only when that activity
 * hosts it.
 */
public class DashboardFragment extends Fragment implements IAsyncCaller {

    /**
     * Serves as the tag on every queued GET request and as the key onPause passes to
     * cancelPendingRequest, so all of this fragment's queued requests can be cancelled together.
     */
    private static final String TAG = DashboardFragment.class.getSimpleName();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ViewPager mViewPager, mCaaSblocViewPager;
    private LinearLayout mLlyAccounts, mLlyDashboardIraRmdRoot, mLlyViewPagerCircle;
    private LinearLayout mLlyDashboardCaaSblocRoot, mLlyCaaSblocViewPagerCircle;
    private TextView mTxtDashboardHmvChartNoDataLabel;
    /**
     * These four URLs are used for the POST calls and also as the keys that onComplete switches
     * on, so the key passed to ServerAsyncTask must be exactly one of these constants.
     */
    private static final String URL_GET_ISA_CONTRIBUTION = "https://mobile.api.example/api/portfolio-accounting-soa/rest/services/user/calculate/isacontribution";
    private static final String URL_GET_CASH_ACCESS_ACC = "https://mobile.api.example/api/portfolio-accounting-soa/rest/services/user/cashAccessAcc";
    private static final String URL_GET_SBLOC_DETAILS = "https://mobile.api.example/api/portfolio-accounting-soa/rest/services/user/sblocDetails";
    private static final String URL_UPDATE_OPT_IN_FIRM_STATUS = "https://mobile.api.example/api/portfolio-accounting-soa/rest/services/e-statement/opt-in/firm/status";

    /**
     * Copied from shared preferences by updateLinkedAndHeldAway before each load and sent to the
     * services as "1" or "0". They stay false until that first read succeeds.
     */
    private boolean mIsLinked = false;
    private boolean mIsHeldAway = false;
    /**
     * Size of imgCircleIndicator. highlightSelectedCircleIndicator loops up to this count, so both
     * are rebuilt together each time the RMD/IRA or ISA adapter changes.
     */
    private int circleIndicatorCount;
    private ImageView[] imgCircleIndicator;
    /**
     * Current adapter of mViewPager for RMD/IRA pages. It is compared by list identity in
     * setRmdIraDataToAdapter to decide whether a new one is needed.
     */
    private RmdIraFragmentPagerAdapter mRmdIraFragmentPagerAdapter = null;
    /**
     * Merged RMD and IRA entries for the current load. null means nothing has arrived since
     * getAllData reset it, so the first response adopts its list and later ones append to it.
     */
    private List<RmdIraModel> mRmdIraModelList = null;
    /**
     * Adapter of mCaaSblocViewPager, replaced in setCaaSblocDataToAdapter whenever the merged list
     * object changes.
     */
    private CaaSblocFragmentPagerAdapter mCaaSblocFragmentPagerAdapter = null;
    /**
     * Merged CAA and SBLOC entries for the current load. It follows the same null-then-append rule
     * as mRmdIraModelList.
     */
    private List<CaaSblocModel> mCaaSblocModelList = null;
    /**
     * Dot count and dot views for the CAA/SBLOC pager. They are kept apart from the RMD/IRA ones
     * so that each pager highlights only its own row.
     */
    private int mCaaSblocCircleIndicatorCount;
    private ImageView[] mCaaSblocImgCircleIndicator;

    /**
     * Attaches an empty argument Bundle. Nothing in this class reads arguments, so a new instance
     * needs no input.
     */
    public static DashboardFragment newInstance() {
        DashboardFragment fragment = new DashboardFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initUi must run before getAllData, because every response handler writes into the views
        // and fields that initUi looks up.
        super.onViewCreated(view, savedInstanceState);

        // Looks up the views, hides both carousel sections and wires the pager, indicator and
        // refresh listeners.
        initUi(view);
        getAllData();
    }

    private void initUi(View view) {

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // The heading text comes from the host's mLabels, which is reached through a cast to
        // DashboardActivity.
        mLlyAccounts = (LinearLayout) view.findViewById(R.id.dashboard_child_fragment_container);
        ((TextView) view.findViewById(R.id.dashboard_market_value_heading)).setText(((DashboardActivity) getActivity()).mLabels.getCharting());

        mLlyDashboardIraRmdRoot = (LinearLayout) view.findViewById(R.id.lly_dashboard_ira_rmd_root);
        // The RMD/IRA/ISA section starts hidden and is shown only once a handler has at least one
        // entry to display.
        showRmdIraLayout(false);
        // The first pager is given a ZoomOutPageTransformer with reverse drawing order set to
        // true. It also gets the listener that moves the dot highlight when the user swipes.
        mViewPager = (ViewPager) view.findViewById(R.id.overlap_pager);

        //Setting the pageTransformer
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        //adding the pageChange listener
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        mLlyViewPagerCircle = (LinearLayout) view.findViewById(R.id.viewPagerCircle);

        mLlyDashboardCaaSblocRoot = (LinearLayout) view.findViewById(R.id.lly_dashboard_caa_sbloc_root);
        // The CAA/SBLOC section likewise stays hidden until showCaaSblocData receives entries.
        showCaaSblocLayout(false);
        mCaaSblocViewPager = (ViewPager) view.findViewById(R.id.caa_sbloc_viewPager);

        //Setting the pageTransformer
        mCaaSblocViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        //adding the pageChange listener
        mCaaSblocViewPager.addOnPageChangeListener(mCaaSblocOnPageChangeListener);
        mLlyCaaSblocViewPagerCircle = (LinearLayout) view.findViewById(R.id.caa_sbloc_viewPagerCircle);
        mTxtDashboardHmvChartNoDataLabel = (TextView) view.findViewById(R.id.dashboard_hmv_chart_no_data_label);

        // The four colours cycle in the pull-to-refresh spinner while it is shown.
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // A pull gesture calls mOnRefreshListener, which shows the spinner and runs getAllData
        // again.
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
    }

    /**
     * Entry point for a full load, called from onViewCreated and from each refresh. Without a
     * network it stops the spinner and shows a dialog. With the profile preference set it
     * navigates to the profile instead of loading. Otherwise it sends every enabled request at
     * once, so responses may arrive in any order.
     */
    public void getAllData() {

        // Runs first so that every request built below uses the current linked and held-away
        // flags.
        updateLinkedAndHeldAway();
        if (Utility.isNetworkAvailable(getActivity())) {
            //showing the profile screen when requested
            if (Utility.getSharedPrefBooleanData(getActivity(), "key_show_profile")) {

                // When the profile preference is set, the dashboard requests are skipped entirely
                // and the drawer selection and content switch to the profile item.
                NavigationDrawerFragment.selectedItem = ((DashboardActivity) getActivity()).mLabels.getProfile();
                ((DashboardActivity) getActivity()).onNavigationItemSelected(((DashboardActivity) getActivity()).mLabels.getProfile());
            }
            //otherwise display dashboard
            else {

                // The gain/loss heading request always runs. The four summary requests that follow
                // depend on flags in Constants.
                getGainLossData();
                // The RMD/IRA and CAA/SBLOC handlers append to these lists when they are non-null,
                // so without this reset a refresh would add its results on top of the previous
                // load's.
                mRmdIraModelList = null; //clearing the previous data
                mCaaSblocModelList = null; //clearing the previous data
                // RMD and IRA results both feed mRmdIraModelList and the same pager, so either
                // flag alone still fills the section.
                if (Constants.IS_RMD){
                    getRmdData();
                }
                if (Constants.IS_IRA){
                    getIraData();
                }
                if (Constants.IS_ISA){
                    getIsaData();
                }
                // CAA and SBLOC share one flag and one pager. Both requests are sent together and
                // merged as they come back.
                if (Constants.IS_CAA_SBLOC){
                    getCaaData();
                    getSblocData();
                }
                // The chart, the account rows and the HMMI child fragment load on every refresh,
                // whatever the feature flags say.
                getInvestmentValueOverTimeData();
                getAccountsData();
                // Replaces the child fragment each time, so a refresh rebuilds it with the flags
                // just read.
                getHmmiFragment();
                //Handling popup for desktop user
                if (Utility.getSharedPrefBooleanData(getActivity(), "key_show_popup_for_desktop_user")) {

                    //clearing the preference key
                    Utility.clearSharedPrefStringData(getActivity(), "key_show_popup_for_desktop_user");
                    // The preference is cleared before the dialog appears, so the popup shows once
                    // per time the flag is set, even if the dialog is never answered.
                    showDesktopChangePopup();
                }
            }
        } else {
            // Offline path: showRefresh(false) only clears the spinner if a pull had started it,
            // then the connection dialog is shown.
            showRefresh(false);
            Utility.showDialog(getActivity(), R.string.internet_connection);
        }
    }

    /**
     * Guards against running while detached, because getChildFragmentManager needs an attached
     * fragment. The new instance takes the linked and held-away flags as they stand at this call.
     */
    private void getHmmiFragment() {
        if (getChildFragmentManager() != null && isAdded()) {
            // replace removes any HMMI fragment already in the container, so repeated refreshes
            // keep a single one. commit is asynchronous and runs on a later main-thread pass.
            getChildFragmentManager().beginTransaction().replace(R.id.dashboard_hmmii_fragment,
                    DashboardHMMIIFragment.newInstance(mIsLinked, mIsHeldAway)).commit();
        }
    }

    /**
     * Fills the top summary from the gain/loss response. It shows market value plus either the YTD
     * change or unrealized gain/loss with a coloured arrow and percent. It does nothing once the
     * view is gone, and any exception is printed rather than thrown.
     */
    private void setUpAccountsHeading(GainLossModel gainLossModel) {

        try {

            // check if added to activity and render the datas
            if (isAdded() && getView() != null) {

                // getView() is read once after the null check, so every lookup below uses the same
                // view tree.
                View view = getView();
                // Tapping the heading opens My Investments with no account selected, through
                // onClickListener.
                view.findViewById(R.id.dashboard_heading_root).setOnClickListener(onClickListener);

                ((TextView) view.findViewById(R.id.dashboard_heading_market_value)).setText(FormatHelper.formatCurrencyTruncated(gainLossModel.getCurrentMarketValue()));


                // When the gain/loss display is off, the request asked for YTD change instead, so
                // netChange_YTD is shown under the ytd_change label and the arrow and percent are
                // hidden.
                if (!Constants.IS_SHOWGAINLOSS) {
                    ((TextView) view.findViewById(R.id.dashboard_heading_gain_loss_value)).setText(FormatHelper.formatCurrencyTruncated(gainLossModel.getNetChange_YTD()));
                    ((TextView) view.findViewById(R.id.dashboard_heading_gain_loss_label)).setText(R.string.ytd_change);
                    view.findViewById(R.id.dashboard_heading_gain_loss_arrow).setVisibility(View.GONE);
                    view.findViewById(R.id.dashboard_heading_gain_loss_percent).setVisibility(View.GONE);
                } else {
                    ((TextView) view.findViewById(R.id.dashboard_heading_gain_loss_value)).setText(FormatHelper.formatCurrencyTruncated(gainLossModel.getUnrealizedGainLoss()));
                    TextView gainLossPercentage = (TextView) view.findViewById(R.id.dashboard_heading_gain_loss_percent);
                    gainLossPercentage.setText(FormatHelper.formatPercentTruncated(gainLossModel.getUnrealizedGainLossPercent()));

                    // compareTo ignores scale, so 0.00 counts as zero and gets the neutral colour
                    // and arrow. For example, -12.50 gives the loss colour and the filled loss
                    // arrow, and 3 gives the gain ones. A null value throws here and is caught
                    // below.
                    if (gainLossModel.getUnrealizedGainLoss().compareTo(BigDecimal.ZERO) == 0) {
                        gainLossPercentage.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_text));
                        ((ImageView) view.findViewById(R.id.dashboard_heading_gain_loss_arrow)).setImageResource(R.drawable.arrow_no_change);
                    } else if (gainLossModel.getUnrealizedGainLoss().compareTo(BigDecimal.ZERO) > 0) {
                        gainLossPercentage.setTextColor(ContextCompat.getColor(getActivity(), R.color.gain_text));
                        ((ImageView) view.findViewById(R.id.dashboard_heading_gain_loss_arrow)).setImageResource(R.drawable.arrow_gain_filled_large);
                    } else {
                        gainLossPercentage.setTextColor(ContextCompat.getColor(getActivity(), R.color.loss_text));
                        ((ImageView) view.findViewById(R.id.dashboard_heading_gain_loss_arrow)).setImageResource(R.drawable.arrow_loss_filled_large);
                    }
                }
            }
        } catch (NullPointerException ne) {
            // A missing view or value leaves the heading partly filled instead of crashing the
            // screen.
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles taps on the heading root. Any other id falls through to default and does nothing.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The Callback ENTER and EXIT calls bracket the handler body. The same pairing appears
            // in every listener in this class.
            Callback.onClick_ENTER(v);
            switch (v.getId()) {

                case R.id.dashboard_heading_root:
                    //navigating to my investments screen
                    if (getActivity() != null) {
                        // Navigation happens only with a network. Otherwise the connection dialog
                        // appears and the drawer state is left unchanged.
                        if (Utility.isNetworkAvailable(getActivity())) {
                            // Set before onNavigationItemSelected so that the drawer state already
                            // names My Investments when the activity switches content.
                            NavigationDrawerFragment.previousSelectedGroup = 2; //loading my investments tab
                            NavigationDrawerFragment.selectedItem = ((DashboardActivity) getActivity()).mLabels.getMyInvestments();
                            //Loading the home screen with no accounts, for this we assigning null
                            D2CApplication.SELECTED_ACCOUNT = null;
                            ((DashboardActivity) getActivity()).onNavigationItemSelected(((DashboardActivity) getActivity()).mLabels.getMyInvestments());
                        } else {
                            Utility.showDialog(getActivity(), R.string.internet_connection);
                        }
                    }
                    break;
                default:
                    break;
            }
            Callback.onClick_EXIT();
        }
    };

    /**
     * Only ever shows the label. setUpChart hides it when there are enough points.
     */
    private void showChartingNoDataLabel() {

        mTxtDashboardHmvChartNoDataLabel.setVisibility(View.VISIBLE);

    }

    /**
     * Hands the points to the chart view and sets the no-data label. Any tap on the chart, whether
     * on a point or on nothing, opens the full charting screen.
     */
    private void setUpChart(MarketValuePointList marketValuePointList) {
        try {
            // check if added to activity and render the datas
            if (isAdded() && getView() != null) {

                View view = getView();
                // HistoricMarketValueChartView is the custom chart from the charting package. It
                // is looked up again on each call instead of being held in a field.
                HistoricMarketValueChartView chartView = (HistoricMarketValueChartView) view.findViewById(R.id.dashboard_hmv_chart);
                List<MarketValuePoint> data = marketValuePointList.getMktValueOverTimeList();


                // Data and callback are set for any non-empty list, even one too short to count as
                // data below. An empty or null list leaves the chart with whatever it last held.
                if (data != null && data.size() > 0) {
                    chartView.setData(data);
                    // Both callback methods lead to the same screen, so the chart here acts only
                    // as a link.
                    chartView.setCallback(new HistoricMarketValueChartView.HistoricMarketValueChartViewCallback() {
                        @Override
                        public void onPointSelected(MarketValuePoint point, Point centerOffset, boolean isMarketValue) {
                            navigateToCharting();
                        }

                        @Override
                        public void onNothingSelected() {
                            navigateToCharting();
                        }
                    });
                }

                // Fewer than three points counts as no data. With 2 points the chart receives them
                // but the label is visible, and with 3 the label is hidden. The null and zero
                // tests are also covered by the final check.
                if (data == null || data.size() == 0 || data.size() < 3) {

                    showChartingNoDataLabel();
                } else
                    mTxtDashboardHmvChartNoDataLabel.setVisibility(View.GONE);
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the charting item from the drawer, with drawer group 1 and no account selected, so the
     * charting screen starts from all accounts. Without a network it only shows the connection
     * dialog.
     */
    private void navigateToCharting() {
        if (getActivity() != null) {
            if (Utility.isNetworkAvailable(getActivity())) {
                NavigationDrawerFragment.previousSelectedGroup = 1;
                NavigationDrawerFragment.selectedItem = ((DashboardActivity) getActivity()).mLabels.getCharting();
                //Loading the home screen with no accounts, for this we assigning null
                D2CApplication.SELECTED_ACCOUNT = null;
                ((DashboardActivity) getActivity()).onNavigationItemSelected(((DashboardActivity) getActivity()).mLabels.getCharting());
            } else {
                Utility.showDialog(getActivity(), R.string.internet_connection);
            }
        }
    }

    /**
     * Builds and queues the GET for the dashboard heading totals. The parameters reflect the
     * current linked and held-away flags, and YTD change is requested instead of unrealized
     * gain/loss when IS_SHOWGAINLOSS is off.
     */
    private void getGainLossData() {
        try {
            // LinkedHashMap keeps the order of the put calls when the parameters are iterated.
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            //changing zero for not linked and 1 for linked account

            parameters.put("isLinkedflag", mIsLinked ? "1" : "0");
            parameters.put("isHeldAwayFlag", mIsHeldAway ? "1" : "0");
            // The remaining flags are fixed for the dashboard. Rounded values are asked for
            // because the heading shows truncated currency.
            parameters.put("isPortfolioflag", "0");
            parameters.put("isRoundedFlag", "1");
            parameters.put("accountType", "All");
            // Only the four fields read by setUpAccountsHeading are requested.
            parameters.put("fields", "currentMarketValue,unrealizedGainLoss,unrealizedGainLossPercent,netChange_YTD");
            parameters.put("isIncludeFeeFlg", "0");
            parameters.put("isNetchgOverrideflag", "0");
            parameters.put("isShadowFlag", "0");

            // Pairs with the branch in setUpAccountsHeading that reads netChange_YTD. Both depend
            // on the same constant, so they stay in step.
            if (!Constants.IS_SHOWGAINLOSS) {
                parameters.put("isYtdchgInsteadUglFlag", "1");
            }
            // ENTITY_ID fills the %s in the path, so this URL is specific to the current user.
            String url = String.format("https://mobile.api.example/api/portfolio-accounting-soa/rest/services/user/%s/calculate/gainloss_activity", ApiConstants.ENTITY_ID);
            // The success and error listeners are fields, so every gain/loss request shares the
            // same two handlers.
            StringRequest gainLossRequest = new StringRequest(Request.Method.GET, ApiConstants.getURLWithParameters(url, parameters), gainLossResponseListener, gainLossErrorListener) {
                // Headers are computed when the request is sent, using getActivity() at that
                // moment, not when the request object is built.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return Utility.getHeaders(getActivity());
                }
            };
            // Tagged with TAG so that onPause can cancel this request if it is still pending.
            D2CApplication.getInstance().addToRequestQueue(gainLossRequest, TAG);

            ((DashboardActivity) getActivity()).updateProgress(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the gain/loss JSON. It fills the heading on success, shows a generic toast on an
     * empty or no-data result, and shows the server's error text otherwise. Progress is always
     * lowered in finally.
     */
    private Response.Listener<String> gainLossResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                //Checking whether the service returning proper json or not
                Gson gson = new GsonBuilder().serializeNulls().create();
                // Gson.fromJson returns null for an empty body, and that case reaches the
                // generic-toast branch.
                GainLossModel gainLossModel = gson.fromJson(response, GainLossModel.class);

                // Only a successful status draws the heading. Any other result leaves the previous
                // heading values on screen.
                if (Utility.isStatusSuccess(gainLossModel)) {
                    setUpAccountsHeading(gainLossModel);
                } else if (gainLossModel == null || Utility.isStatusNoData(gainLossModel)) {
                    Utility.showToastMessage(getActivity(), R.string.gain_loss_error);
                } else {
                    Utility.showToastMessage(getActivity(), gainLossModel.getErrorText());
                }
            } catch (JsonSyntaxException e) {
                // A body that is not valid JSON is treated as a lost session, and the user is sent
                // to login.
                e.printStackTrace();
                //navigate to login page on failure
                Utility.navigateToLogin(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including the login redirect, but only while the fragment is
                // still attached.
                if (getActivity() != null) {
                    ((DashboardActivity) getActivity()).updateProgress(false);
                }
            }
        }
    };

    /**
     * Lowers progress and passes the network error to showUnAuthErrorDialog. Nothing happens if
     * the fragment has already been detached.
     */
    private Response.ErrorListener gainLossErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (getActivity() != null) {
                ((DashboardActivity) getActivity()).updateProgress(false);
                // The error dialog needs an Activity, which is why both calls sit inside the
                // attachment check.
                Utility.showUnAuthErrorDialog(volleyError, getActivity());
            }
        }
    };

    /**
     * Queues the GET for monthly market value and cost history that feeds the dashboard chart. It
     * uses the same linked and held-away flags as the other account requests.
     */
    private void getInvestmentValueOverTimeData() {
        try {
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            //changing zero for not linked and 1 for linked account
            parameters.put("isLinkedflag", mIsLinked ? "1" : "0");
            parameters.put("isHeldAwayFlag", mIsHeldAway ? "1" : "0");
            parameters.put("isRoundedFlag", "1");
            parameters.put("isCostRequiredFlag", "1");
            parameters.put("isShadowFlag", "0");
            parameters.put("accountType", "All");
            // Each point needs market value, cost, month and year. Points missing any of these are
            // dropped in the response listener.
            parameters.put("fields", "currentMarketValue,cost,month,year");

            String url = String.format("https://mobile.api.example/api/portfolio-accounting-soa/rest/services/user/%s/calculate/investmentsovertime", ApiConstants.ENTITY_ID);

            // Tagged like the other GETs, so a pause cancels it together with them.
            StringRequest investmentOverTimeRequest = new StringRequest(Request.Method.GET, ApiConstants.getURLWithParameters(url, parameters), investmentOverTimeResponseListener, investmentOverTimeErrorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return Utility.getHeaders(getActivity());
                }
            };
            D2CApplication.getInstance().addToRequestQueue(investmentOverTimeRequest, TAG);

            ((DashboardActivity) getActivity()).updateProgress(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the chart history and removes incomplete points before drawing. On a failed or empty
     * result it still calls setUpChart so the no-data label can appear, then shows a toast.
     */
    private Response.Listener<String> investmentOverTimeResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {

                //Checking whether the service returning proper json or not
                Gson gson = new GsonBuilder().serializeNulls().create();
                MarketValuePointList marketValuePointList = gson.fromJson(response, MarketValuePointList.class);

                // The list must be non-empty as well as successful. An empty list goes to the else
                // branch and shows the no-data label there.
                if (Utility.isStatusSuccess(marketValuePointList) && (marketValuePointList.getMktValueOverTimeList() != null && marketValuePointList.getMktValueOverTimeList().size() > 0)) {
                    //Checking whether any null or empty values in the response
                    List<MarketValuePoint> marketValuePoints = marketValuePointList.getMktValueOverTimeList();
                    // Bad points are replaced with null instead of being removed in the loop.
                    // Removing inside the loop would shift the later indices and skip the element
                    // after each removal.
                    for (int i = 0; i < marketValuePoints.size(); i++) {
                        MarketValuePoint marketValuePoint = marketValuePoints.get(i);
                        // Appending "" turns each value into a string, so numeric and object
                        // fields all go through the same empty-value test.
                        if (Utility.isValueNullOrEmpty(marketValuePoint.getMarketValue() + "") ||
                                Utility.isValueNullOrEmpty(marketValuePoint.getInvestmentCost() + "") ||
                                Utility.isValueNullOrEmpty(marketValuePoint.getYear() + "") ||
                                Utility.isValueNullOrEmpty(marketValuePoint.getMonth() + "")) {
                            // Example: four points where the second lacks a month become [p1,
                            // null, p3, p4], which leaves three points after the removal below, so
                            // the chart shows without the no-data label.
                            marketValuePoints.set(i, null);
                        }
                    }
                    marketValuePointList.setMktValueOverTimeList(marketValuePoints);

                    // removeAll with a singleton null removes every null in one pass, leaving only
                    // complete points in their original order.
                    marketValuePointList.getMktValueOverTimeList().removeAll(Collections.singleton(null));

                    //setup chart
                    setUpChart(marketValuePointList);
                } else {
                    // The chart is updated even on failure, so the no-data label shows instead of
                    // a blank area.
                    setUpChart(marketValuePointList);
                    if (Utility.isStatusNoData(marketValuePointList)) {
                        Utility.showToastMessage(getActivity(), R.string.my_investment_over_time_error);
                    } else {
                        Utility.showToastMessage(getActivity(), marketValuePointList.getErrorText());
                    }
                }
            } catch (NullPointerException npe) {
                // Covers a null parsed model, for which getMktValueOverTimeList fails before any
                // branch runs.
                npe.printStackTrace();
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                Utility.navigateToLogin(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (getActivity() != null) {
                    ((DashboardActivity) getActivity()).updateProgress(false);
                }
            }

        }
    };

    /**
     * Same handling as the gain/loss error listener: progress is lowered and the unauthorized
     * dialog check runs, but only while attached.
     */
    private Response.ErrorListener investmentOverTimeErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {

            if (getActivity() != null) {
                ((DashboardActivity) getActivity()).updateProgress(false);
                //Checking for unauthorized acess and taking action
                Utility.showUnAuthErrorDialog(volleyError, getActivity());
            }
        }
    };

    /**
     * Rebuilds the account rows from scratch. Each row shows type, name, market value, either
     * unrealized gain/loss with a coloured arrow or YTD change, and a linked or held-away badge.
     * Each row carries its Account as a tag for the click handler.
     */
    private void showAccounts(List<Account> accounts) {
        try {

            if (getActivity() != null && isAdded()) {
                // Clearing first keeps a refresh from stacking a second copy of every row under
                // the first.
                mLlyAccounts.removeAllViews();
                // The inflater is fetched from the activity's system services, so this only runs
                // while attached.
                LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
                // The labels are read once for the whole loop. They supply the linked-account
                // badge text.
                Labels labels = Utility.getLabels(getActivity());
                for (int i = 0; i < accounts.size(); i++) {

                    Account account = accounts.get(i);
                    // Inflated with a null parent, so the row takes default LinearLayout params
                    // when added to mLlyAccounts.
                    View view = layoutInflater.inflate(R.layout.fragment_account_summary, null);
                    TextView txtLinkedHeldaway = (TextView) view.findViewById(R.id.account_summary_linked_account_text);
                    ((TextView) view.findViewById(R.id.account_summary_account_type)).setText(account.getAccountType());
                    ((TextView) view.findViewById(R.id.account_summary_account_name)).setText(account.getAccountName());
                    ((TextView) view.findViewById(R.id.market_value_value)).setText(FormatHelper.formatCurrencyTruncated(account.getCurrentMarketValue()));
                    TextView gainLossPercent = (TextView) view.findViewById(R.id.gain_loss_percent);

                    // The percent text is set before the branch below, even when that branch then
                    // hides it.
                    gainLossPercent.setText(FormatHelper.formatPercentTruncated(account.getUnrealizedGainLossPercent()));
                    // With the gain/loss display off, the row mirrors the heading: the arrow and
                    // percent are hidden and netChangeYTD is shown under the ytd_change label.
                    if (!Constants.IS_SHOWGAINLOSS) {
                        view.findViewById(R.id.gain_loss_arrow).setVisibility(View.GONE);
                        view.findViewById(R.id.gain_loss_percent).setVisibility(View.GONE);
                        ((TextView) view.findViewById(R.id.gain_loss_label)).setText(R.string.ytd_change);
                        ((TextView) view.findViewById(R.id.gain_loss_value)).setText(FormatHelper.formatCurrencyTruncated(account.getNetChangeYTD()));
                    } else {
                        ((TextView) view.findViewById(R.id.gain_loss_value)).setText(FormatHelper.formatCurrencyTruncated(account.getUnrealizedGainLoss()));
                        // A missing gain/loss value is caught here before compareTo, which would
                        // otherwise throw on null. It is shown as no change, and the empty arrows
                        // are used here, not the filled ones from the heading.
                        if (Utility.isValueNullOrEmpty(account.getUnrealizedGainLoss() + "")) {
                            ((ImageView) view.findViewById(R.id.gain_loss_arrow)).setImageResource(R.drawable.arrow_no_change);
                            gainLossPercent.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_text));
                        } else if (account.getUnrealizedGainLoss().compareTo(BigDecimal.ZERO) == 0) {
                            ((ImageView) view.findViewById(R.id.gain_loss_arrow)).setImageResource(R.drawable.arrow_no_change);
                            gainLossPercent.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_text));
                        } else if (account.getUnrealizedGainLoss().compareTo(BigDecimal.ZERO) > 0) {
                            ((ImageView) view.findViewById(R.id.gain_loss_arrow)).setImageResource(R.drawable.arrow_gain_empty_large);
                            gainLossPercent.setTextColor(ContextCompat.getColor(getActivity(), R.color.gain_text));
                        } else {
                            ((ImageView) view.findViewById(R.id.gain_loss_arrow)).setImageResource(R.drawable.arrow_loss_empty_large);
                            gainLossPercent.setTextColor(ContextCompat.getColor(getActivity(), R.color.loss_text));
                        }
                    }
                    //changing colour of the linked and held away label
                    if (!Utility.isValueNullOrEmpty(account.getAccountCategory()) && account.getAccountCategory().equals(Utility.getResourceString(getActivity(), R.string.linked))) {
                        // Reached when the account category equals the localized "linked" string.
                        // The badge then shows the linked-accounts label with a tinted icon.
                        txtLinkedHeldaway.setVisibility(View.VISIBLE);
                        txtLinkedHeldaway.setText(labels.getLinkedAccountsLabel());
                        int tintColor = ContextCompat.getColor(getActivity(), R.color.tertiary);
                        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_linked_account);
                        // mutate gives this row its own drawable state, so the tint does not
                        // spread to other places that load ic_linked_account.
                        DrawableCompat.setTint(drawable.mutate(), tintColor);
                        txtLinkedHeldaway.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    } else if (!Utility.isValueNullOrEmpty(account.getHeldAwayBank())) {
                        // A held-away account shows its bank name instead. When neither case
                        // applies, the badge keeps the visibility set in the row layout.
                        txtLinkedHeldaway.setVisibility(View.VISIBLE);
                        txtLinkedHeldaway.setText(account.getHeldAwayBank());
                    }
                    // The click listener reads this tag back to learn which account was tapped.
                    view.setTag(account);
                    view.setOnClickListener(mAccountOnClickListener);
                    mLlyAccounts.addView(view);
                }
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens My Investments for the tapped row's account. Any failure, such as a wrong tag type, is
     * printed, and Callback EXIT is still called.
     */
    private final View.OnClickListener mAccountOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Callback.onClick_ENTER(v);
            try {

                if (getActivity() != null) {
                    if (Utility.isNetworkAvailable(getActivity())) {
                        NavigationDrawerFragment.previousSelectedGroup = 2; //loading my investments tab
                        // Unlike the heading tap, which clears SELECTED_ACCOUNT, this passes the
                        // row's Account on so that My Investments opens on it.
                        NavigationDrawerFragment.selectedItem = ((DashboardActivity) getActivity()).mLabels.getMyInvestments();
                        //selecting the clicked account
                        D2CApplication.SELECTED_ACCOUNT = (Account) v.getTag();
                        ((DashboardActivity) getActivity()).onNavigationItemSelected(((DashboardActivity) getActivity()).mLabels.getMyInvestments());
                    } else {
                        Utility.showDialog(getActivity(), R.string.internet_connection);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Callback.onClick_EXIT();
        }
    };

    /**
     * Shows the accounts only when the list exists and is not empty. An empty list after filtering
     * leaves the rows that are already on screen.
     */
    private void updateAccounts(DashboardAccountList dashboardAccountList) {
        if (dashboardAccountList != null) {
            try {

                List<Account> accountList = dashboardAccountList.getAccountDetails();
                if (accountList != null && accountList.size() > 0) {
                    //Showing the accounts to the dashboard
                    showAccounts(accountList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queues the GET for the per-account list. It uses the same flag set as the heading request,
     * so the rows and the totals describe the same accounts.
     */
    private void getAccountsData() {

        try {
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            parameters.put("isLinkedflag", mIsLinked ? "1" : "0");
            parameters.put("isHeldAwayFlag", mIsHeldAway ? "1" : "0");
            parameters.put("isPortfolioflag", "0");
            parameters.put("isRoundedFlag", "1");
            parameters.put("accountType", "All");
            parameters.put("isIncludeFeeFlg", "0");
            parameters.put("isNetchgOverrideflag", "0");
            parameters.put("isShadowFlag", "0");
            // accountId, accountNumber and accountName must be present for an account to survive
            // filtering. The other fields feed the row display.
            parameters.put("fields", "accountId,accountNumber,accountName,accountCategory,heldAwayBank,currentMarketValue,unrealizedGainLoss,unrealizedGainLossPercent,accountType,netChangeYTD");

            // Same YTD switch as getGainLossData, matching the row branch that reads netChangeYTD.
            if (!Constants.IS_SHOWGAINLOSS) {
                parameters.put("isYtdchgInsteadUglFlag", "1");
            }
            String url = String.format("https://mobile.api.example/api/portfolio-accounting-soa/rest/services/user/%s/accountslist", ApiConstants.ENTITY_ID);
            StringRequest accountsRequest = new StringRequest(Request.Method.GET, ApiConstants.getURLWithParameters(url, parameters), accountsResponseListener, accountsErrorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return Utility.getHeaders(getActivity());
                }
            };
            D2CApplication.getInstance().addToRequestQueue(accountsRequest, TAG);

            ((DashboardActivity) getActivity()).updateProgress(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the account list, drops incomplete accounts and redraws the rows. A no-data result
     * clears the rows and shows a toast. Any other failure keeps the old rows and shows the
     * server's error text.
     */
    private Response.Listener<String> accountsResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {

            try {
                //Checking whether the service returning proper json or not
                Gson gson = new GsonBuilder().serializeNulls().create();
                DashboardAccountList dashboardAccountList = gson.fromJson(response, DashboardAccountList.class);

                // Both a success status and a non-empty list are required. Otherwise the branches
                // below handle the response.
                if (Utility.isStatusSuccess(dashboardAccountList) && (dashboardAccountList.getAccountDetails() != null && dashboardAccountList.getAccountDetails().size() > 0)) {
                    //Checking whether any null or empty values in the response
                    List<Account> accountList = dashboardAccountList.getAccountDetails();
                    for (int i = 0; i < accountList.size(); i++) {
                        Account account = accountList.get(i);
                        // An account is dropped if its id (as a string), number or name is empty.
                        // It is nulled in place and removed after the loop, as in the chart
                        // listener.
                        if (Utility.isValueNullOrEmpty(account.getAccountId() + "") ||
                                Utility.isValueNullOrEmpty(account.getAccountNumber()) ||
                                Utility.isValueNullOrEmpty(account.getAccountName())) {
                            accountList.set(i, null);
                        }
                    }
                    dashboardAccountList.setAccountDetails(accountList);

                    // All nulls are removed in one call, so updateAccounts receives only complete
                    // accounts.
                    dashboardAccountList.getAccountDetails().removeAll(Collections.singleton(null));

                    //Updating data to views
                    updateAccounts(dashboardAccountList);
                } else if (Utility.isStatusNoData(dashboardAccountList)) {
                    // A no-data result also removes the existing rows, so the screen does not keep
                    // showing accounts the service no longer returns.
                    Utility.showToastMessage(getActivity(), R.string.account_list_error);
                    mLlyAccounts.removeAllViews();
                } else {
                    Utility.showToastMessage(getActivity(), dashboardAccountList.getErrorText());
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                //navigate to login page on failure
                Utility.navigateToLogin(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (getActivity() != null) {
                    ((DashboardActivity) getActivity()).updateProgress(false);
                }
            }
        }
    };

    private Response.ErrorListener accountsErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {

            if (getActivity() != null) {
                ((DashboardActivity) getActivity()).updateProgress(false);
                //Checking for unauthorized acess and taking action
                Utility.showUnAuthErrorDialog(volleyError, getActivity());
            }
        }
    };

    /**
     * Public so that callers outside this class can end the refresh animation. The post queues the
     * change on the layout's message queue, so it runs on the main thread after work already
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
     * Shows or hides the section shared by the RMD, IRA and ISA carousels.
     */
    private void showRmdIraLayout(boolean isEnable) {

        if (isEnable) {
            mLlyDashboardIraRmdRoot.setVisibility(View.VISIBLE);
        } else {
            mLlyDashboardIraRmdRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Merges filtered IRA entries into mRmdIraModelList and redraws the shared pager. An empty
     * list keeps the section visible only if RMD data from this load is already there.
     */
    private void showIraData(IraList iraList) {

        try {
            List<RmdIraModel> mIraModelList = iraList.getIraDetailsList();
            if (mIraModelList != null && mIraModelList.size() > 0) {
                showRmdIraLayout(true);
                if (isAdded() && getActivity() != null) {
                    if (mRmdIraModelList != null) {
                        // If RMD arrived first, the IRA entries are appended to that list.
                        // Example: 2 RMD entries then 1 IRA entry give 3 pages after merging,
                        // fewer if equals finds duplicates.
                        mRmdIraModelList.addAll(mIraModelList);
                    } else {
                        // The first response of a load adopts the parsed list.
                        // setRmdIraDataToAdapter then copies it, so later appends never write into
                        // the parser's list.
                        mRmdIraModelList = mIraModelList;
                    }
                    // Deduplicates, sorts and rebinds the pager, then rebuilds the dots.
                    setRmdIraDataToAdapter();
                }
            } else {

                // Reached when every IRA entry was filtered out. The section stays visible only if
                // earlier results already fill it.
                if (mRmdIraModelList != null && mRmdIraModelList.size() > 0) {
                    showRmdIraLayout(true);
                } else {
                    showRmdIraLayout(false);
                }
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the GET for IRA contribution summaries. Only the linked flag is sent, and values are
     * requested unrounded.
     */
    private void getIraData() {

        try {
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            parameters.put("isLinkedflag", mIsLinked ? "1" : "0");
            // isRoundedFlag is "0" here, whereas the account-level requests above send "1".
            parameters.put("isRoundedFlag", "0");
            // The four amounts and the tax year are required by the filter in iraResponseListener.
            // The owner name and linked flag are extra fields for display.
            parameters.put("fields", "accountOwnerName,linkedFlag,taxYear,allowableContribution,contributionYTD,balanceToInvest");

            String url = String.format("https://mobile.api.example/api/portfolio-accounting-soa/rest/services/user/%s/calculate/irasummary", ApiConstants.ENTITY_ID);

            StringRequest iraRequest = new StringRequest(Request.Method.GET, ApiConstants.getURLWithParameters(url, parameters), iraResponseListener, iraErrorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return Utility.getHeaders(getActivity());
                }
            };
            D2CApplication.getInstance().addToRequestQueue(iraRequest, TAG);

            ((DashboardActivity) getActivity()).updateProgress(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses IRA summaries, tags each entry as non-RMD, drops incomplete ones and merges the rest.
     * A non-success or empty response changes nothing on screen.
     */
    private Response.Listener<String> iraResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                //Checking whether the service returning proper json or not
                Gson gson = new GsonBuilder().serializeNulls().create();
                IraList iraList = gson.fromJson(response, IraList.class);
                // Read before the status check. A null parse result throws here and lands in the
                // general catch.
                List<RmdIraModel> iraModelList = iraList.getIraDetailsList();

                if (Utility.isStatusSuccess(iraList) && (iraModelList != null && iraModelList.size() > 0)) {
                    //Checking whether any null or empty values in the response
                    for (int i = 0; i < iraModelList.size(); i++) {
                        // setRmd(false) is called before filtering, so it marks every entry that
                        // survives as IRA. This lets the shared list and its pages tell IRA
                        // entries from RMD ones.
                        RmdIraModel iraModel = iraModelList.get(i);
                        //populating necessary data
                        iraModel.setRmd(false);
                        // An entry is dropped if the tax year, allowable contribution,
                        // contribution YTD or balance to invest is empty.
                        if (Utility.isValueNullOrEmpty(iraModel.getTaxYear() + "") ||
                                Utility.isValueNullOrEmpty(iraModel.getAllowableContribution() + "") ||
                                Utility.isValueNullOrEmpty(iraModel.getContributionYTD() + "") ||
                                Utility.isValueNullOrEmpty(iraModel.getBalanceToInvest() + "")) {
                            iraModelList.set(i, null);
                        }
                    }
                    iraList.setIraDetailsList(iraModelList);

                    // After this removal the list may be empty. showIraData handles that case by
                    // falling back to any RMD entries.
                    iraList.getIraDetailsList().removeAll(Collections.singleton(null));

                    //Updating data to views
                    showIraData(iraList);
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                //navigate to login page on failure
                Utility.navigateToLogin(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (getActivity() != null) {
                    ((DashboardActivity) getActivity()).updateProgress(false);
                }
            }
        }
    };

    private Response.ErrorListener iraErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {

            if (getActivity() != null) {
                ((DashboardActivity) getActivity()).updateProgress(false);
                //Checking for unauthorized acess and taking action
                Utility.showUnAuthErrorDialog(volleyError, getActivity());
            }
        }
    };

    /**
     * The RMD counterpart of showIraData. It appends to the same mRmdIraModelList, so whichever of
     * the two responses arrives second adds to the first.
     */
    private void showRmdData(RmdList rmdList) {

        try {
            List<RmdIraModel> mRmdModelList = rmdList.getRmdDetailList();
            if (mRmdModelList != null && mRmdModelList.size() > 0) {
                showRmdIraLayout(true);
                if (isAdded() && getActivity() != null) {
                    if (mRmdIraModelList != null) {
                        mRmdIraModelList.addAll(mRmdModelList);
                    } else {
                        mRmdIraModelList = mRmdModelList;
                    }
                    setRmdIraDataToAdapter();
                }
            } else {
                if (mRmdIraModelList != null && mRmdIraModelList.size() > 0) {
                    showRmdIraLayout(true);
                } else {
                    showRmdIraLayout(false);
                }
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the GET for RMD summaries. It follows the same pattern as getIraData but asks for
     * distribution amounts.
     */
    private void getRmdData() {

        try {
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            parameters.put("isLinkedflag", mIsLinked ? "1" : "0");
            parameters.put("isRoundedFlag", "0");
            // requiredDistribution, distributionYTD, pendingScheduledDistribution,
            // remainingDistributionToTake and taxYear are all checked by rmdResponseListener.
            parameters.put("fields", "accountOwnerName,linkedFlag,taxYear,accountType,requiredDistribution,distributionYTD,pendingScheduledDistribution,remainingDistributionToTake");

            String url = String.format("https://mobile.api.example/api/portfolio-accounting-soa/rest/services/user/%s/calculate/rmdsummary", ApiConstants.ENTITY_ID);

            StringRequest rmdRequest = new StringRequest(Request.Method.GET, ApiConstants.getURLWithParameters(url, parameters), rmdResponseListener, rmdErrorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return Utility.getHeaders(getActivity());
                }
            };
            D2CApplication.getInstance().addToRequestQueue(rmdRequest, TAG);

            ((DashboardActivity) getActivity()).updateProgress(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses RMD summaries, marks them as RMD, drops incomplete entries and merges the rest into
     * the shared list.
     */
    private Response.Listener<String> rmdResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                //Checking whether the service returning proper json or not
                Gson gson = new GsonBuilder().serializeNulls().create();
                RmdList rmdList = gson.fromJson(response, RmdList.class);
                List<RmdIraModel> rmdModelList = rmdList.getRmdDetailList();

                if (Utility.isStatusSuccess(rmdList) && (rmdModelList != null && rmdModelList.size() > 0)) {
                    for (int i = 0; i < rmdModelList.size(); i++) {

                        // setRmd(true) is the only difference in marking from the IRA path. An
                        // entry needs all five distribution and tax-year values to be kept.
                        RmdIraModel rmdModel = rmdModelList.get(i);

                        //populating necessary data
                        rmdModel.setRmd(true);

                        //Checking whether any null or empty values in the response
                        if (Utility.isValueNullOrEmpty(rmdModel.getTaxYear() + "") ||
                                Utility.isValueNullOrEmpty(rmdModel.getPendingScheduledDistribution() + "") ||
                                Utility.isValueNullOrEmpty(rmdModel.getRemainingDistributionToTake() + "") ||
                                Utility.isValueNullOrEmpty(rmdModel.getDistributionYTD() + "") ||
                                Utility.isValueNullOrEmpty(rmdModel.getRequiredDistribution() + "")) {
                            // Nulled in place and removed after the loop, as in the other filters.
                            rmdModelList.set(i, null);
                        }
                    }
                    rmdList.setRmdDetailList(rmdModelList);
                    rmdList.getRmdDetailList().removeAll(Collections.singleton(null));

                    //Updating data to views
                    showRmdData(rmdList);
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                //navigate to login page on failure
                Utility.navigateToLogin(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (getActivity() != null) {
                    ((DashboardActivity) getActivity()).updateProgress(false);
                }
            }
        }
    };

    /**
     * Swaps a dot between its selected and unselected drawables. It needs an attached activity for
     * ContextCompat.
     */
    private void showCircleIndicatorImage(ImageView imageView, boolean showSelected) {
        if (showSelected) {
            imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.circle_pagerindicator_selected));
        } else {
            imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.circle_pagerindicator_unselected));
        }
    }

    /**
     * Same handling as the other GET error listeners: lower progress and pass the error to
     * showUnAuthErrorDialog while attached.
     */
    private Response.ErrorListener rmdErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {

            if (getActivity() != null) {
                ((DashboardActivity) getActivity()).updateProgress(false);

                //Checking for unauthorized acess and taking action
                Utility.showUnAuthErrorDialog(volleyError, getActivity());
            }
        }
    };

    /**
     * Rebuilds the dot row for mViewPager from the adapter's page count. The adapter may be the
     * RMD/IRA one or the ISA one, and both fill the same row and fields.
     */
    private void setCirclePageIndicators(FragmentStatePagerAdapter fragmentStatePagerAdapter) {

        try {
            if (getActivity() != null && isAdded()) {
                mLlyViewPagerCircle.removeAllViews();
                // The count and array are rebuilt together, so highlightSelectedCircleIndicator
                // always indexes the array built for the current adapter.
                circleIndicatorCount = fragmentStatePagerAdapter.getCount();
                imgCircleIndicator = new ImageView[circleIndicatorCount];

                for (int i = 0; i < circleIndicatorCount; i++) {
                    imgCircleIndicator[i] = new ImageView(getActivity());
                    showCircleIndicatorImage(imgCircleIndicator[i], false);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The 8 in setMargins is in pixels, so the gap between dots varies with screen
                    // density.
                    params.setMargins(8, 0, 8, 0);
                    // The tag records the dot's page index for the click handler below.
                    imgCircleIndicator[i].setTag(i);
                    imgCircleIndicator[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Callback.onClick_ENTER(v);
                            // A tapped dot highlights itself first, then moves the pager. The page
                            // change also fires onPageSelected, which highlights the same dot
                            // again.
                            int position = (Integer) v.getTag();
                            highlightSelectedCircleIndicator(position);
                            mViewPager.setCurrentItem(position);
                            Callback.onClick_EXIT();
                        }
                    });
                    mLlyViewPagerCircle.addView(imgCircleIndicator[i], params);
                }
                // The first dot is selected to match setCurrentItem(0) in the callers. Callers
                // only build adapters with at least one page, so index 0 exists.
                showCircleIndicatorImage(imgCircleIndicator[0], true);
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only onPageSelected acts. Scroll offsets and state changes are ignored.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            Callback.onPageSelected_ENTER(position);
            highlightSelectedCircleIndicator(position);
            Callback.onPageSelected_EXIT();

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Selects exactly the dot at position and clears the rest. For example, with 3 dots and
     * position 1, dots 0 and 2 are unselected and dot 1 is selected. A position outside 0..count-1
     * clears every dot.
     */
    private void highlightSelectedCircleIndicator(int position) {
        for (int i = 0; i < circleIndicatorCount; i++) {

            if (position == i) {
                showCircleIndicatorImage(imgCircleIndicator[position], true);
            } else {
                showCircleIndicatorImage(imgCircleIndicator[i], false);
            }
        }
    }

    /**
     * LinkedHashSet drops entries that are equal by RmdIraModel's equals and hashCode and keeps
     * the first occurrence in order. Copying to a new ArrayList then sorting with compareRmdIra
     * gives the final page order.
     */
    private void setRmdIraDataToAdapter() {
        // To prevent any duplicate records, now using LinkedHashSet to avoid any duplicate items.
        Set<RmdIraModel> rmdIraModelSet = new LinkedHashSet<>(mRmdIraModelList);

        //removing any duplicate items
        mRmdIraModelList = new ArrayList<>(rmdIraModelSet);

        //sorting the data
        Collections.sort(mRmdIraModelList, RmdIraModel.compareRmdIra());

        //Checking if the adapter is already present or not
        if (mRmdIraFragmentPagerAdapter == null || mRmdIraFragmentPagerAdapter._mRmdIraModelList != mRmdIraModelList) {
            // The merge above replaces the list, so each RMD or IRA result gets a new adapter,
            // and with it new pages.
            mRmdIraFragmentPagerAdapter = new RmdIraFragmentPagerAdapter(getChildFragmentManager(), mRmdIraModelList);
            // binding adapter to view pager
            mViewPager.setAdapter(mRmdIraFragmentPagerAdapter);
        }
        // Each merge returns the pager to the first page, so the dots reset to match.
        mViewPager.setCurrentItem(0);
        // notifyDataSetChanged makes the pager read getCount again. With the default
        // getItemPosition, pages that already exist are kept.
        mRmdIraFragmentPagerAdapter.notifyDataSetChanged();
        // Keeps one page on each side of the current one alive, so neighbouring cards are ready
        // during a swipe.
        mViewPager.setOffscreenPageLimit(1);
        // setting up ciricle page indicators
        setCirclePageIndicators(mRmdIraFragmentPagerAdapter);
    }

    /**
     * true always starts the spinner. false stops it only if it is running.
     */
    private void showRefresh(boolean enable) {

        if (enable) {
            mSwipeRefreshLayout.setRefreshing(true);
        } else if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * A refresh shows the spinner and repeats the whole load. getAllData's offline branch and the
     * public stopRefresh both stop the spinner.
     */
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {

            Callback.onRefresh_ENTER();
            showRefresh(true);
            getAllData();
            Callback.onRefresh_EXIT();
        }
    };

    /**
     * Reads the two flags and shows a toast describing them through the host. When detached it
     * does nothing, and the previous flag values stay in use.
     */
    private void updateLinkedAndHeldAway() {

        if (getActivity() != null && isAdded()) {
            mIsLinked = Utility.getSharedPrefBooleanData(getActivity(), "key_linked");
            mIsHeldAway = Utility.getSharedPrefBooleanData(getActivity(), "key_heldaway");
            //updating toast for linked and held away according to the selection
            ((DashboardActivity) getActivity()).showToastForLinkedAndHeldAway(mIsLinked, mIsHeldAway);
        }
    }

    /**
     * Cancelling by TAG drops the queued GETs still pending, so their listeners do not run for a
     * paused screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        D2CApplication.getInstance().cancelPendingRequest(TAG);
    }

    /**
     * Starts the ISA contribution request as a POST through ServerAsyncTask. The result comes back
     * to onComplete under URL_GET_ISA_CONTRIBUTION.
     */
    private void getIsaData() {

        try {
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            // The POST services use linkedFlag, roundedFlag and entityId as parameters. The GET
            // services use differently named flags and put the entity id in the path.
            parameters.put("linkedFlag", mIsLinked ? "1" : "0");
            parameters.put("roundedFlag", "0");
            parameters.put("entityId", ApiConstants.ENTITY_ID);

            // this is passed as the IAsyncCaller, and the URL doubles as the key that onComplete
            // routes on.
            ServerAsyncTask serverAsyncTask = new ServerAsyncTask(getActivity(), "POST", URL_GET_ISA_CONTRIBUTION, parameters, this, false);
            serverAsyncTask.execute();

            ((DashboardActivity) getActivity()).updateProgress(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes each ServerAsyncTask result to its handler by the URL it was started with. An unknown
     * key matches no case, but progress is still lowered in finally.
     */
    @Override
    public void onComplete(String key, String result) {

        try {

            // Switching on a String compares with equals, so the key must match a URL constant's
            // text exactly.
            switch (key) {
                case URL_GET_ISA_CONTRIBUTION:
                    handleIsaData(result);
                    break;

                case URL_GET_CASH_ACCESS_ACC:
                    handleCaaData(result);
                    break;

                case URL_GET_SBLOC_DETAILS:
                    handleSblocData(result);
                    break;

                case URL_UPDATE_OPT_IN_FIRM_STATUS:
                    handleOptInFirmStatus(result);
                    break;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (getActivity() != null) {
                ((DashboardActivity) getActivity()).updateProgress(false);
            }
        }
    }

    /**
     * Parses ISA contribution data, drops incomplete entries and shows the rest. An empty result
     * string is skipped without a message.
     */
    private void handleIsaData(String result) {

        try {

            // An empty result is skipped, so showIsaData is never reached and the section keeps
            // its current state.
            if (!Utility.isValueNullOrEmpty(result)) {
                //Checking whether the service returning proper json or not
                Gson gson = new GsonBuilder().serializeNulls().create();
                // A null parse result makes getIsaDetailList throw. The NullPointerException catch
                // below handles that.
                IsaList isaList = gson.fromJson(result, IsaList.class);
                List<IsaModel> isaModelList = isaList.getIsaDetailList();

                if (Utility.isStatusSuccess(isaList) && (isaModelList != null && isaModelList.size() > 0)) {
                    for (int i = 0; i < isaModelList.size(); i++) {

                        IsaModel isaModel = isaModelList.get(i);
                        //Checking whether any null or empty values in the response
                        if (Utility.isValueNullOrEmpty(isaModel.getTaxYear() + "") ||
                                Utility.isValueNullOrEmpty(isaModel.getContributionYTD() + "") ||
                                Utility.isValueNullOrEmpty(isaModel.getWithdrawalsYTD() + "") ||
                                Utility.isValueNullOrEmpty(isaModel.getContributionPercent() + "") ||
                                Utility.isValueNullOrEmpty(isaModel.getRemainingContribution() + "")) {
                            // An entry is dropped if the tax year, contribution YTD, withdrawals
                            // YTD, contribution percent or remaining contribution is empty.
                            isaModelList.set(i, null);
                        }
                    }

                    isaList.setIsaDetailList(isaModelList);
                    // After removal the list may be empty. showIsaData then hides the section.
                    isaList.getIsaDetailList().removeAll(Collections.singleton(null));
                    //Updating data to views
                    showIsaData(isaList);
                }
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            //navigate to login page on failure
            Utility.navigateToLogin(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows ISA entries on the same mViewPager and section as RMD/IRA. Whichever of
     * setIsaDataToAdapter or setRmdIraDataToAdapter runs last decides which adapter the pager
     * shows.
     */
    private void showIsaData(IsaList isaList) {

        try {
            List<IsaModel> mIsaModelList = isaList.getIsaDetailList();
            if (mIsaModelList != null && mIsaModelList.size() > 0) {
                // The section is made visible even if the fragment is detached. The adapter itself
                // is only set while attached.
                showRmdIraLayout(true);
                if (isAdded() && getActivity() != null) {
                    setIsaDataToAdapter(mIsaModelList);
                }
            } else {
                // An empty ISA list hides the shared section.
                showRmdIraLayout(false);
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves one ISAContributionFragment per ISA entry. As a FragmentStatePagerAdapter it destroys
     * pages that leave the offscreen window and keeps their saved state.
     */
    private class IsaFragmentPagerAdapter extends FragmentStatePagerAdapter {

        private List<IsaModel> _mIsaModelList;

        public IsaFragmentPagerAdapter(FragmentManager fm, List<IsaModel> isaModelList) {
            super(fm);
            this._mIsaModelList = isaModelList;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its model at creation. Changing the list afterwards does not change
            // pages that are already built.
            return ISAContributionFragment.newInstance(_mIsaModelList.get(position));
        }

        @Override
        public int getCount() {
            return _mIsaModelList.size();
        }

    }

    /**
     * Unlike the RMD/IRA path, ISA entries are neither merged nor deduplicated. Each call binds a
     * new adapter holding only this list.
     */
    private void setIsaDataToAdapter(List<IsaModel> isaModelList) {

        // Child fragment manager, so the page fragments are tied to this fragment's lifecycle.
        IsaFragmentPagerAdapter mIsaFragmentPagerAdapter = new IsaFragmentPagerAdapter(getChildFragmentManager(), isaModelList);
        // binding adapter to view pager
        mViewPager.setAdapter(mIsaFragmentPagerAdapter);
        mViewPager.setCurrentItem(0);
        mIsaFragmentPagerAdapter.notifyDataSetChanged();
        mViewPager.setOffscreenPageLimit(1);
        // setting up ciricle page indicators
        setCirclePageIndicators(mIsaFragmentPagerAdapter);
    }

    /**
     * Starts the cash-access account POST for all CAA accounts. The result comes back to
     * onComplete under URL_GET_CASH_ACCESS_ACC.
     */
    private void getCaaData() {

        try {
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            parameters.put("linkedFlag", mIsLinked ? "1" : "0");
            parameters.put("roundedFlag", "0");
            // "All" asks for every cash-access account, not a single one.
            parameters.put("caaAccNumber", "All");
            parameters.put("entityId", ApiConstants.ENTITY_ID);

            ServerAsyncTask serverAsyncTask = new ServerAsyncTask(getActivity(), "POST", URL_GET_CASH_ACCESS_ACC, parameters, this, false);
            serverAsyncTask.execute();

            ((DashboardActivity) getActivity()).updateProgress(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses cash-access accounts, marks them as CAA, drops incomplete ones and merges the rest
     * into the CAA/SBLOC pager.
     */
    private void handleCaaData(String result) {

        try {
            if (!Utility.isValueNullOrEmpty(result)) {
                //Checking whether the service returning proper json or not
                Gson gson = new GsonBuilder().serializeNulls().create();
                CaaList caaList = gson.fromJson(result, CaaList.class);
                List<CaaSblocModel> caaModelList = caaList.getCashAccessAccountList();

                if (Utility.isStatusSuccess(caaList) && (caaModelList != null && caaModelList.size() > 0)) {
                    for (int i = 0; i < caaModelList.size(); i++) {

                        CaaSblocModel caaSblocModel = caaModelList.get(i);
                        // Marked before filtering, so every kept entry is flagged as CAA. This
                        // lets the shared list tell it apart from SBLOC entries.
                        caaSblocModel.setCaa(true);
                        //Checking whether any null or empty values in the response
                        if (Utility.isValueNullOrEmpty(caaSblocModel.getAccountNumber() + "") ||
                                Utility.isValueNullOrEmpty(caaSblocModel.getAccountName() + "") ||
                                Utility.isValueNullOrEmpty(caaSblocModel.getcAAccountNumber() + "") ||
                                Utility.isValueNullOrEmpty(caaSblocModel.getcAAccountName() + "")) {
                            caaModelList.set(i, null);
                        }
                    }
                    caaList.setCashAccessAccountList(caaModelList);
                    // Keeps only entries with account number, account name, CA account number and
                    // CA account name. The parsed list is then handed to showCaaSblocData.
                    caaList.getCashAccessAccountList().removeAll(Collections.singleton(null));
                    //Updating data to views
                    showCaaSblocData(caaList.getCashAccessAccountList());
                }
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            //navigate to login page on failure
            Utility.navigateToLogin(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the SBLOC details POST for all SBLOC accounts. The result comes back to onComplete
     * under URL_GET_SBLOC_DETAILS.
     */
    private void getSblocData() {

        try {
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            parameters.put("linkedFlag", mIsLinked ? "1" : "0");
            parameters.put("roundedFlag", "0");
            parameters.put("sblocAccNumber", "All");
            parameters.put("entityId", ApiConstants.ENTITY_ID);

            ServerAsyncTask serverAsyncTask = new ServerAsyncTask(getActivity(), "POST", URL_GET_SBLOC_DETAILS, parameters, this, false);
            serverAsyncTask.execute();

            ((DashboardActivity) getActivity()).updateProgress(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses SBLOC details, marks them as non-CAA, drops incomplete ones and merges the rest with
     * any CAA entries from this load.
     */
    private void handleSblocData(String result) {

        try {
            if (!Utility.isValueNullOrEmpty(result)) {
                //Checking whether the service returning proper json or not
                Gson gson = new GsonBuilder().serializeNulls().create();
                SblocList sblocList = gson.fromJson(result, SblocList.class);
                List<CaaSblocModel> sblocModelList = sblocList.getSblocDetails();

                if (Utility.isStatusSuccess(sblocList) && (sblocModelList != null && sblocModelList.size() > 0)) {
                    for (int i = 0; i < sblocModelList.size(); i++) {

                        CaaSblocModel caaSblocModel = sblocModelList.get(i);
                        // setCaa(false) marks SBLOC entries. An entry needs account number,
                        // account name and SBLOC account number to be kept.
                        caaSblocModel.setCaa(false);
                        //Checking whether any null or empty values in the response
                        if (Utility.isValueNullOrEmpty(caaSblocModel.getAccountNumber() + "") ||
                                Utility.isValueNullOrEmpty(caaSblocModel.getAccountName() + "") ||
                                Utility.isValueNullOrEmpty(caaSblocModel.getSblocAccountNumber() + "")) {
                            sblocModelList.set(i, null);
                        }
                    }
                    sblocList.setSblocDetails(sblocModelList);
                    sblocList.getSblocDetails().removeAll(Collections.singleton(null));
                    //Updating data to views
                    showCaaSblocData(sblocList.getSblocDetails());
                }
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            //navigate to login page on failure
            Utility.navigateToLogin(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides the CAA/SBLOC section, independently of the RMD/IRA section.
     */
    private void showCaaSblocLayout(boolean isEnable) {

        if (isEnable) {
            mLlyDashboardCaaSblocRoot.setVisibility(View.VISIBLE);
        } else {
            mLlyDashboardCaaSblocRoot.setVisibility(View.GONE);
        }
    }

    /**
     * The CAA/SBLOC twin of setCirclePageIndicators. It fills mLlyCaaSblocViewPagerCircle and its
     * own count and array, so the two dot rows never share state.
     */
    private void setCaaSblocCirclePageIndicators(FragmentStatePagerAdapter fragmentStatePagerAdapter) {

        try {
            if (getActivity() != null && isAdded()) {

                mLlyCaaSblocViewPagerCircle.removeAllViews();
                mCaaSblocCircleIndicatorCount = fragmentStatePagerAdapter.getCount();
                mCaaSblocImgCircleIndicator = new ImageView[mCaaSblocCircleIndicatorCount];

                for (int i = 0; i < mCaaSblocCircleIndicatorCount; i++) {
                    mCaaSblocImgCircleIndicator[i] = new ImageView(getActivity());
                    showCircleIndicatorImage(mCaaSblocImgCircleIndicator[i], false);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(8, 0, 8, 0);
                    mCaaSblocImgCircleIndicator[i].setTag(i);
                    mCaaSblocImgCircleIndicator[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Callback.onClick_ENTER(v);
                            int position = (Integer) v.getTag();
                            highlightCaaSblocSelectedCircleIndicator(position);
                            mCaaSblocViewPager.setCurrentItem(position);
                            Callback.onClick_EXIT();
                        }
                    });
                    mLlyCaaSblocViewPagerCircle.addView(mCaaSblocImgCircleIndicator[i], params);
                }
                // Selects the first dot to match setCurrentItem(0) in setCaaSblocDataToAdapter.
                // The merged list is non-empty there, so index 0 exists.
                showCircleIndicatorImage(mCaaSblocImgCircleIndicator[0], true);
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the CAA/SBLOC dots in step with swipes on mCaaSblocViewPager. Only onPageSelected
     * acts.
     */
    private ViewPager.OnPageChangeListener mCaaSblocOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            Callback.onPageSelected_ENTER(position);
            highlightCaaSblocSelectedCircleIndicator(position);
            Callback.onPageSelected_EXIT();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Same rule as highlightSelectedCircleIndicator, applied to the CAA/SBLOC dots and their
     * count.
     */
    private void highlightCaaSblocSelectedCircleIndicator(int position) {
        for (int i = 0; i < mCaaSblocCircleIndicatorCount; i++) {

            if (position == i) {
                showCircleIndicatorImage(mCaaSblocImgCircleIndicator[position], true);
            } else {
                showCircleIndicatorImage(mCaaSblocImgCircleIndicator[i], false);
            }
        }
    }

    /**
     * synchronized on this fragment, so two calls cannot interleave the append to
     * mCaaSblocModelList with the adapter rebuild. The first result of a load adopts its list, and
     * later ones append.
     */
    private synchronized void showCaaSblocData(List<CaaSblocModel> caasblocModelList) {

        try {
            if (caasblocModelList != null && caasblocModelList.size() > 0) {
                showCaaSblocLayout(true);
                if (isAdded() && getActivity() != null) {
                    // Example: 2 CAA entries then 3 SBLOC entries give 5 pages after merging,
                    // fewer if CaaSblocModel's equals finds duplicates.
                    if (mCaaSblocModelList != null) {
                        mCaaSblocModelList.addAll(caasblocModelList);
                    } else {
                        mCaaSblocModelList = caasblocModelList;
                    }
                    setCaaSblocDataToAdapter();
                }
            } else {

                // Reached with an empty or null list. The section stays visible only if the other
                // half of this load already filled it.
                if (mCaaSblocModelList != null && mCaaSblocModelList.size() > 0) {
                    showCaaSblocLayout(true);
                } else {
                    showCaaSblocLayout(false);
                }
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves one CaaSblocFragment per merged entry. Its list field is compared by identity in
     * setCaaSblocDataToAdapter.
     */
    private class CaaSblocFragmentPagerAdapter extends FragmentStatePagerAdapter {

        private List<CaaSblocModel> _mCaaSblocModelList;

        public CaaSblocFragmentPagerAdapter(FragmentManager fm, List<CaaSblocModel> caasblocModelList) {
            super(fm);
            this._mCaaSblocModelList = caasblocModelList;
        }

        @Override
        public Fragment getItem(int position) {
            return CaaSblocFragment.newInstance(_mCaaSblocModelList.get(position));
        }

        @Override
        public int getCount() {
            return _mCaaSblocModelList.size();
        }

    }

    /**
     * Deduplicates mCaaSblocModelList with a LinkedHashSet, keeping the first of any equal
     * entries. It then copies the result into a new list and sorts it with compareCaaSbloc before
     * rebinding the pager.
     */
    private void setCaaSblocDataToAdapter() {
        // To prevent any duplicate records, now using LinkedHashSet to avoid any duplicate items.
        Set<CaaSblocModel> caaSblocModelSet = new LinkedHashSet<>(mCaaSblocModelList);

        //removing any duplicate items
        mCaaSblocModelList = new ArrayList<>(caaSblocModelSet);

        //sorting the data
        Collections.sort(mCaaSblocModelList, CaaSblocModel.compareCaaSbloc());

        //Checking if the adapter is already present or not
        if (mCaaSblocFragmentPagerAdapter == null || mCaaSblocFragmentPagerAdapter._mCaaSblocModelList != mCaaSblocModelList) {
            // The merge above replaces the list, so each CAA or SBLOC result gets a new adapter,
            // and with it new pages.
            mCaaSblocFragmentPagerAdapter = new CaaSblocFragmentPagerAdapter(getChildFragmentManager(), mCaaSblocModelList);
            // binding adapter to view pager
            mCaaSblocViewPager.setAdapter(mCaaSblocFragmentPagerAdapter);
        }
        // Resetting to the first page keeps the pager in line with the first dot selected below.
        // Keeping one offscreen page on each side keeps neighbouring cards ready.
        mCaaSblocViewPager.setCurrentItem(0);
        mCaaSblocFragmentPagerAdapter.notifyDataSetChanged();
        mCaaSblocViewPager.setOffscreenPageLimit(1);
        // setting up ciricle page indicators
        setCaaSblocCirclePageIndicators(mCaaSblocFragmentPagerAdapter);
    }

    /**
     * Shows a two-button consent dialog that the user must answer. Either button dismisses it and
     * posts the choice through updateOptInFirmStatus.
     */
    private void showDesktopChangePopup() {

        final Dialog dialogDesktopChange = new Dialog(getActivity());
        dialogDesktopChange.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDesktopChange.setContentView(R.layout.dialog_with_two_buttons);
        dialogDesktopChange.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // With both cancel options off, neither back nor a touch outside can close the dialog, so
        // one of the two buttons has to be pressed.
        dialogDesktopChange.setCancelable(false);
        dialogDesktopChange.setCanceledOnTouchOutside(false);

        //setting title colour for this dialog box
        ((TextView) dialogDesktopChange.findViewById(R.id.txtTitle)).setTextColor(ContextCompat.getColor(getActivity(), R.color.primary));

        //textview for clicking no
        TextView txtDisagree = (TextView) dialogDesktopChange.findViewById(R.id.txt_no);
        //textview for clicking yes
        TextView txtAgree = (TextView) dialogDesktopChange.findViewById(R.id.txt_yes);

        // Boolean.FALSE + "" sends the text "false" as consent. The agree button sends "true" the
        // same way.
        txtDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Callback.onClick_ENTER(v);
                dialogDesktopChange.dismiss();
                //storing the user selection to server
                updateOptInFirmStatus(Boolean.FALSE + "");
                Callback.onClick_EXIT();
            }
        });

        txtAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Callback.onClick_ENTER(v);
                dialogDesktopChange.dismiss();
                updateOptInFirmStatus(Boolean.TRUE + "");
                Callback.onClick_EXIT();
            }
        });
        // The dialog is shown before the vibration, so the vibration marks a dialog that is
        // already on screen.
        dialogDesktopChange.show();

        //vibrating for ADA purpose
        Utility.vibrateWhenAda(getActivity());
    }

    /**
     * Posts the user's consent choice. It is skipped when the fragment is detached. The result
     * comes back to onComplete under URL_UPDATE_OPT_IN_FIRM_STATUS.
     */
    private void updateOptInFirmStatus(String consent) {

        try {
            // Unlike the data requests, this one does not raise progress. onComplete's finally
            // still lowers it when the result arrives.
            if (getActivity() != null && isAdded()) {

                LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
                parameters.put("entityId", ApiConstants.ENTITY_ID);
                parameters.put("consent", consent);
                //consent: true for agree, false for disagree
                ServerAsyncTask serverAsyncTask = new ServerAsyncTask(getActivity(), "POST", URL_UPDATE_OPT_IN_FIRM_STATUS, parameters, this, false);
                serverAsyncTask.execute();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the consent update result and passes its service result to
     * Utility.isUpdateStatusSuccess. A parse failure is only printed, with no login redirect as in
     * the data handlers.
     */
    private void handleOptInFirmStatus(String result) {

        try {
            if (!Utility.isValueNullOrEmpty(result)) {
                //Checking whether the service returning proper json or not
                Gson gson = new GsonBuilder().serializeNulls().create();
                // A null parse result makes getServiceResult throw. The NullPointerException catch
                // below handles that.
                ServiceResultWrapper serviceResultWrapper = gson.fromJson(result, ServiceResultWrapper.class);

                //checking the update status
                Utility.isUpdateStatusSuccess(serviceResultWrapper.getServiceResult());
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
     * Serves one RmdIraFragment per merged RMD or IRA entry, in the sorted order built by
     * setRmdIraDataToAdapter.
     */
    private class RmdIraFragmentPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Read directly by the outer class, whose identity check against mRmdIraModelList decides
         * whether a new adapter is needed.
         */
        private List<RmdIraModel> _mRmdIraModelList;

        public RmdIraFragmentPagerAdapter(FragmentManager fm, List<RmdIraModel> rmdIraModelList) {
            super(fm);
            this._mRmdIraModelList = rmdIraModelList;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page receives its own model when it is created. The model's RMD flag lets the
            // page tell RMD entries from IRA ones.
            return RmdIraFragment.newInstance(_mRmdIraModelList.get(position));
        }

        @Override
        public int getCount() {
            return _mRmdIraModelList.size();
        }

    }
}
