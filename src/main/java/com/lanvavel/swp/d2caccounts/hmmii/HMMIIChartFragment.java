/*
 * Loads a portfolio allocation breakdown for one account, or for all accounts, and shows it as a
 * pie chart with a table beneath it. onViewCreated reads its settings from the fragment arguments
 * and calls getHmmiData, which queues a GET request. The response listener parses the JSON, drops
 * incomplete categories and passes the list to updateHmmiData, which binds the chart, toggles the
 * arrows, replaces the child table fragment and, in drill-down mode, pushes drill state to the
 * host. Sector taps show a pop-over or fetch the next drill level, depending on
 * Constants.IS_HMMI_DRILLDOWN. The host activity must be an HmmiActivity, because progress and
 * drill state are sent to it through casts.
 */
package com.lanvavel.swp.d2caccounts.hmmii;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.lanvavel.swp.d2caccounts.chartutils.ChartContainerLayout;
import com.lanvavel.swp.d2caccounts.hmmii.piechart.PieChartView;
import com.lanvavel.swp.d2caccounts.model.Account;
import com.lanvavel.swp.d2caccounts.model.AssetClass;
import com.lanvavel.swp.d2caccounts.model.HmmiList;
import com.lanvavel.swp.d2caccounts.utils.ApiConstants;
import com.lanvavel.swp.d2caccounts.utils.Constants;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HMMIIChartFragment extends Fragment {
    /**
     * The same tag marks each request added to the queue and is used in onDestroyView to cancel
     * whatever is still pending.
     */
    private static final String TAG = HMMIIChartFragment.class.getSimpleName();
    private Account mSelectedAccount;
    private ImageView mImageView_hmmii_pie_chart_next_button, mImageView_hmmii_pie_chart_previous_button;
    private PieChartAdapter adapter;
    private PieChartView pieChartView;
    /**
     * Starts from the argument value, is replaced by the server's drill level after each
     * successful response, and is decremented when a drill-down result comes back empty.
     */
    private int mDrillLevel;
    private boolean mIsLinked = false;
    private boolean mIsHeldAway = false;
    private TextView mTxtHmmiiChartNoDataLabel;
    private LinearLayout mLinerLayout_hmmii_fragment_root;
    /**
     * Shared by the tap handlers, the request parameters and detail navigation; each sector tap
     * that drills or shows a pop-over overwrites it.
     */
    private AssetClass selectedAssetClass;
    private ChartContainerLayout chartContainerLayout;

    /**
     * Arguments go into a Bundle so the framework can rebuild the fragment with them; the keys
     * must match the ones read back in onViewCreated.
     */
    public static HMMIIChartFragment newInstance(Account account, boolean isLinked, boolean isHeldAway, int drillLevel, AssetClass assetClass) {
        HMMIIChartFragment fragment = new HMMIIChartFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_ACCOUNT", account);
        args.putBoolean("ARG_ISLINKED", isLinked);
        args.putBoolean("ARG_ISHELDAWAY", isHeldAway);
        args.putInt("ARG_DRILL_LEVEL", drillLevel);
        args.putParcelable("ARG_ASSET_CLASS", assetClass);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_hmmii_chart, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If the fragment was created without newInstance, getArguments returns null and the reads
        // below throw.
        Bundle bundle = getArguments();
        mSelectedAccount = bundle.getParcelable("ARG_ACCOUNT");
        mIsLinked = bundle.getBoolean("ARG_ISLINKED");
        mIsHeldAway = bundle.getBoolean("ARG_ISHELDAWAY");
        mDrillLevel = bundle.getInt("ARG_DRILL_LEVEL");
        selectedAssetClass = bundle.getParcelable("ARG_ASSET_CLASS");

        mImageView_hmmii_pie_chart_previous_button = (ImageView) view.findViewById(R.id.hmmii_pie_chart_previous_button);
        mImageView_hmmii_pie_chart_next_button = (ImageView) view.findViewById(R.id.hmmii_pie_chart_next_button);
        mLinerLayout_hmmii_fragment_root = (LinearLayout) view.findViewById(R.id.hmmii_fragment_root);
        mTxtHmmiiChartNoDataLabel = (TextView) view.findViewById(R.id.hmmii_chart_no_data_label);
        // The arrows stay hidden until a response with more than one category arrives.
        mImageView_hmmii_pie_chart_previous_button.setVisibility(View.GONE);
        mImageView_hmmii_pie_chart_next_button.setVisibility(View.GONE);
        chartContainerLayout = (ChartContainerLayout) view.findViewById(R.id.hmmii_pie_chart_container);
        pieChartView = (PieChartView) view.findViewById(R.id.hmmii_pie_chart_view);
        // pieChartViewCallback is a field initializer, so it already exists when this runs, even
        // though it is declared further down.
        pieChartView.setCallback(pieChartViewCallback);

        // The first load uses the argument values; a null asset class makes the request ask for
        // levelId 0.
        getHmmiData(mSelectedAccount, mIsLinked, mIsHeldAway, mDrillLevel, selectedAssetClass);
    }

    private final PieChartView.PieChartViewCallback pieChartViewCallback = new PieChartView.PieChartViewCallback() {
        @Override
        public void onSectorTapped(int index) {
            pieChartView.setSelectedSectorIndex(index);
            showPopOverAtIndex(index);
            // Drill-down happens only when the feature flag is on, the level is non-zero and below
            // the sector's max level. At level 1 with maxLevel 3 it drills; at level 3 with
            // maxLevel 3 it does not. The new request sends the current level with the tapped
            // category's id.
            if(Constants.IS_HMMI_DRILLDOWN && mDrillLevel != 0 && mDrillLevel < adapter.getItem(index).getMaxLevel()) {
                selectedAssetClass = adapter.getItem(index);
                // A category without an id cannot supply levelId, so no request is sent for it.
                if (selectedAssetClass.getInvestmentCategoryId() != null) {
                    getHmmiData(mSelectedAccount, mIsLinked, mIsHeldAway, mDrillLevel, selectedAssetClass);
                }
            }
        }

        @Override
        public void onNothingTapped() {
            chartContainerLayout.removePopOver();
        }

        @Override
        public void onCenterTapped(int index) {
            // A centre tap opens the detail screen only at drill level 1 with drill-down enabled.
            if(Constants.IS_HMMI_DRILLDOWN && mDrillLevel == 1) {
                selectedAssetClass = adapter.getItem(index);
                navigateToHMMIDetailActivity();
            }
        }
    };

    /**
     * Does nothing when drill-down is enabled. Otherwise it stores the sector's asset class so
     * that tapping the pop-over opens details for that same sector.
     */
    private void showPopOverAtIndex(int index) {
        if(!Constants.IS_HMMI_DRILLDOWN) {
            selectedAssetClass = adapter.getItem(index);
            Point centerForSeletedIndex = pieChartView.centerPointForSector(index);
            chartContainerLayout.showPopOver(selectedAssetClass, centerForSeletedIndex, onClickListener);
        }
    }

    /**
     * One listener serves the pop-over, the root layout and both arrow buttons, and it branches on
     * the clicked view's id.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Callback.onClick_ENTER(view);
            switch (view.getId()) {
                case R.id.pie_chart_pop_over:
                    navigateToHMMIDetailActivity();
                    break;
                case R.id.hmmii_fragment_root:
                    chartContainerLayout.removePopOver();
                    break;
                case R.id.hmmii_pie_chart_previous_button: {
                    // showPrevious returns the new selected index. The pop-over is moved only if
                    // one is already showing, so the arrows never open one by themselves.
                    int index = pieChartView.showPrevious();
                    if(chartContainerLayout.isShowingPopUp()) {
                        showPopOverAtIndex(index);
                    }
                    break;
                }
                case R.id.hmmii_pie_chart_next_button: {
                    int index = pieChartView.showNext();
                    if(chartContainerLayout.isShowingPopUp()) {
                        showPopOverAtIndex(index);
                    }
                    break;
                }
            }
            Callback.onClick_EXIT();
        }
    };

    private void navigateToHMMIDetailActivity() {
        // With no selection or no category id, the tap is ignored and no activity starts.
        if (selectedAssetClass != null && selectedAssetClass.getInvestmentCategoryId() != null) {
            Intent intent = HMMIIDetailActivity.createIntent(getActivity(), selectedAssetClass, mSelectedAccount, mIsLinked, mIsHeldAway);
            getActivity().startActivity(intent);
        }
    }

    private void getHmmiData(Account selectedAccount, boolean isLinked, boolean isHeldAway, int drillLevel, AssetClass assetCategory) {
        try {
            // A LinkedHashMap keeps insertion order, so the query parameters appear in the order
            // they are added here. Booleans are sent as "1" or "0".
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("isLinkedflag", isLinked ? "1" : "0");
            params.put("isHeldAwayFlag", isHeldAway ? "1" : "0");
            params.put("isRoundedFlag", "1");
            params.put("firmId", Constants.FIRM_ID + "");
            params.put("poId", Constants.PO_ID + "");
            params.put("drilLevel", drillLevel + "");
            params.put("isShadowFlag", "0");
            // A null category asks for the top level with levelId "0"; otherwise the category's id
            // selects the branch to expand.
            if (assetCategory == null) {
                params.put("levelId", "0");
            } else {
                params.put("levelId", assetCategory.getInvestmentCategoryId() + "");
            }

            // A null account switches the request to all accounts, and no account number is sent.
            if (selectedAccount != null) {
                params.put("accountType", "Account");
                params.put("accountNumber", selectedAccount.getAccountNumber());
            } else {
                params.put("accountType", "All");
            }

            // Limits the response to the fields the chart and the table read.
            params.put("fields", "investmentCategory,marketValuePercent,currentMarketValue,investmentCategoryId,drillLevel,maxLevel");

            String url = String.format("https://mobile.api.example/api/portfolio-accounting-soa/rest/services/user/%s/calculate/howmymoneyisinvested", ApiConstants.ENTITY_ID);
            // The anonymous subclass supplies headers from Utility each time Volley asks for them,
            // so they are built per request.
            StringRequest hmmiiRequest = new StringRequest(Request.Method.GET, ApiConstants.getURLWithParameters(url, params), hmmiResponseListener, errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return Utility.getHeaders(getActivity());
                }
            };

            // The request is queued before progress is shown. If the host is not an HmmiActivity,
            // the cast throws after queuing and the generic catch below prints it.
            D2CApplication.getInstance().addToRequestQueue(hmmiiRequest, TAG);
            ((HmmiActivity) getActivity()).updateProgress(true);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Response.Listener<String> hmmiResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                Gson gson = new GsonBuilder()
                        .serializeNulls()
                        .create();
                HmmiList hmmiList = gson.fromJson(response, HmmiList.class);
                // Any of three cases counts as no data: a status that is not a success, a null
                // list, or an empty list. The toast shows a fixed message for the no-data status
                // and the server's error text for anything else.
                if (!Utility.isStatusSuccess(hmmiList)
                        || hmmiList.getPortfolioHoldingCategoryList() == null
                        || hmmiList.getPortfolioHoldingCategoryList().size() <= 0) {
                    showNoDataLabel();
                    if (Utility.isStatusNoData(hmmiList)) {
                        Utility.showToastMessage(getActivity(), R.string.hmmii_error);
                    } else {
                        Utility.showToastMessage(getActivity(), hmmiList.getErrorText());
                    }
                } else {
                    List<AssetClass> assetAllocations = hmmiList.getPortfolioHoldingCategoryList();
                    // Drop categories without a name, percentage or market value
                    for(int i=0;i<assetAllocations.size();i++) {
                        AssetClass assetClass = assetAllocations.get(i);
                        if(Utility.isValueNullOrEmpty(assetClass.getName())
                                || Utility.isValueNullOrEmptyOrZero("" + assetClass.getPercentageMarketValue())
                                || Utility.isValueNullOrEmptyOrZero("" + assetClass.getCurrentMarketValue())) {
                            assetAllocations.set(i, null);
                        }
                    }
                    hmmiList.setPortfolioHoldingCategoryList(assetAllocations);
                    hmmiList.getPortfolioHoldingCategoryList().removeAll(Collections.singleton(null));
                    // The server's drill level must be stored before updateHmmiData, which passes
                    // it to the table and to the host.
                    mDrillLevel = hmmiList.getDrillLevel();
                    updateHmmiData(hmmiList);
                }
            } catch (JsonSyntaxException e) {
                // A body that does not parse as JSON sends the user to the login screen.
                e.printStackTrace();
                Utility.navigateToLogin(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Progress is hidden only while the fragment is still attached; otherwise
                // getActivity could be null and the cast would fail.
                if (getActivity() != null && isAdded()) {
                    ((HmmiActivity) getActivity()).updateProgress(false);
                }
            }
        }
    };

    private void showNoDataLabel() {
        mTxtHmmiiChartNoDataLabel.setVisibility(View.VISIBLE);
    }

    private void updateHmmiData(HmmiList hmmiList) {
        // The filtered list is passed through Utility.getAssetAllocations, and whatever it returns
        // is what both the chart and the table show.
        List<AssetClass> assetAllocations = Utility.getAssetAllocations(getActivity(), hmmiList.getPortfolioHoldingCategoryList(), 10);
        if (assetAllocations != null && assetAllocations.size() > 0) {
            adapter = new PieChartAdapter(assetAllocations);
            pieChartView.setAdapter(adapter);
            // A fresh adapter starts with the first sector highlighted.
            pieChartView.setSelectedSectorIndex(0);
            // Tapping empty space in the root layout dismisses an open pop-over through the shared
            // listener.
            mLinerLayout_hmmii_fragment_root.setOnClickListener(onClickListener);
            // With only one sector there is nothing to step to, so both arrows stay hidden.
            if(assetAllocations.size() == 1) {
                mImageView_hmmii_pie_chart_previous_button.setVisibility(View.GONE);
                mImageView_hmmii_pie_chart_next_button.setVisibility(View.GONE);
            } else {
                mImageView_hmmii_pie_chart_previous_button.setVisibility(View.VISIBLE);
                mImageView_hmmii_pie_chart_next_button.setVisibility(View.VISIBLE);
                mImageView_hmmii_pie_chart_previous_button.setOnClickListener(onClickListener);
                mImageView_hmmii_pie_chart_next_button.setOnClickListener(onClickListener);
            }

            // The child transaction is committed only while the fragment is attached, replacing
            // any table from an earlier level.
            if (getChildFragmentManager() != null && isAdded()) {
                getChildFragmentManager().beginTransaction().replace(R.id.hmmii_table_container, HMMIITableFragment.newInstance(assetAllocations, mSelectedAccount, mIsLinked, mIsHeldAway, mDrillLevel)).commit();
            }

            // The host learns the new level and category only in drill-down mode with a non-zero
            // level, and then shows its drill-down controls.
            if(Constants.IS_HMMI_DRILLDOWN && mDrillLevel != 0) {
                ((HmmiActivity) getActivity()).setDrillLevel(mDrillLevel);
                ((HmmiActivity) getActivity()).setAssetCategoryData(selectedAssetClass);
                ((HmmiActivity) getActivity()).showHmmiDrillDownOptions();
            }

        } else {
            // An empty list on the first load shows the no-data label. After a chart already
            // exists, that chart stays on screen, mDrillLevel is stepped back by one and a toast
            // is shown; for example, a server level of 3 with nothing to show returns mDrillLevel
            // to 2.
            if(Constants.IS_HMMI_DRILLDOWN) {
                if(adapter == null) {
                    showNoDataLabel();
                } else {
                    mDrillLevel--;
                    Utility.showToastMessage(getActivity(), R.string.hmmii_error);
                }
            } else {
                showNoDataLabel();
            }
        }
    }

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // The guard covers a response that arrives after the fragment has been detached, when
            // there is no host to update.
            if (getActivity() != null && isAdded()) {
                ((HmmiActivity) getActivity()).updateProgress(false);
                Utility.showUnAuthErrorDialog(volleyError, getActivity());
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling by TAG stops queued requests from delivering callbacks that would touch the
        // destroyed views.
        D2CApplication.getInstance().cancelPendingRequest(TAG);
    }
}
