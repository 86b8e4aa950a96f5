/*
 * Draws a chart of an account's market value and cost over time. newInstance stores the account
 * and two flags as arguments. onViewCreated reads them, sets the heading from the host activity's
 * labels and queues a GET request. The response listener parses the JSON with Gson, drops points
 * that lack a charted field, and passes the rest to setUpChart, which binds them to the chart view
 * or shows a no-data label. The host must be a MyInvestmentValueOverTimeActivity, whose progress
 * indicator is switched on when the request is queued and off when it ends, and pending requests
 * are cancelled by tag when the view is destroyed.
 */
package com.lanvavel.swp.d2caccounts.charting;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.lanvavel.swp.d2caccounts.model.Account;
import com.lanvavel.swp.d2caccounts.model.MarketValuePoint;
import com.lanvavel.swp.d2caccounts.model.MarketValuePointList;
import com.lanvavel.swp.d2caccounts.utils.ApiConstants;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChartFragment extends Fragment {

    /**
     * Also serves as the request-queue tag that onDestroyView uses to cancel the requests queued
     * here.
     */
    private static final String TAG = ChartFragment.class.getSimpleName();

    private ChartContainerLayout chartContainerLayout;
    private TextView mTxtChartNoDataLabel;

    /**
     * A null account is allowed and makes the request ask for all accounts instead of a single
     * account number.
     */
    public static ChartFragment newInstance(final Account account, boolean isLinked, boolean isHeldAway) {
        ChartFragment fragment = new ChartFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("ARG_ACCOUNT", account);
        bundle.putBoolean("ARG_ISLINKED", isLinked);
        bundle.putBoolean("ARG_ISHELDAWAY", isHeldAway);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chart, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments come from newInstance, so a fragment created any other way has none and
        // fails here.
        Bundle bundle = getArguments();
        Account account = bundle.getParcelable("ARG_ACCOUNT");
        boolean isLinked = bundle.getBoolean("ARG_ISLINKED");
        boolean isHeldAway = bundle.getBoolean("ARG_ISHELDAWAY");
        ((TextView) view.findViewById(R.id.hmv_chart_heading)).setText(((MyInvestmentValueOverTimeActivity) getActivity()).mLabels.getCharting());

        chartContainerLayout = (ChartContainerLayout) view.findViewById(R.id.hmv_chart_container);
        mTxtChartNoDataLabel = (TextView) view.findViewById(R.id.hmv_chart_no_data_label);

        // The fetch starts only after chartContainerLayout and the no-data label have been looked
        // up, because the listeners use both.
        getInvestmentValueOverTimeData(account, isLinked, isHeldAway);
    }

    /**
     * Shared by the popover and the chart root, so a tap on either one dismisses any open popover.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Callback.onClick_ENTER(view);
            chartContainerLayout.removePopOver();
            Callback.onClick_EXIT();
        }
    };


    /**
     * Selecting a point opens a popover at the given screen point with clickListener attached.
     * Tapping the popover therefore closes it.
     */
    private final HistoricMarketValueChartView.HistoricMarketValueChartViewCallback chartViewCallback = new HistoricMarketValueChartView.HistoricMarketValueChartViewCallback() {
        @Override
        public void onPointSelected(MarketValuePoint marketValuePoint, Point point, boolean isMarketValue) {
            chartContainerLayout.showPopOver(marketValuePoint, point, clickListener, isMarketValue);

        }

        @Override
        public void onNothingSelected() {
            chartContainerLayout.removePopOver();
        }
    };


    private void setUpChart(MarketValuePointList marketValuePointList) {
        try {
            // The response can arrive after the fragment is detached or its view is destroyed, and
            // nothing is touched in that case.
            if (isAdded() && getView() != null) {
                View view = getView();
                HistoricMarketValueChartView chartView = (HistoricMarketValueChartView) view.findViewById(R.id.hmv_chart);

                List<MarketValuePoint> mktValueOverTimeList = marketValuePointList.getMktValueOverTimeList();
                int chartDataCount = mktValueOverTimeList.size();

                // Data and callback are bound for any non-empty list, but the label below is shown
                // whenever fewer than three points remain. So one or two points reach the chart
                // while the no-data label is visible.
                if (mktValueOverTimeList != null && chartDataCount > 0) {
                    chartView.setData(mktValueOverTimeList);
                    chartView.setCallback(chartViewCallback);
                    view.findViewById(R.id.hmv_chart_root).setOnClickListener(clickListener);
                }
                if (mktValueOverTimeList == null || chartDataCount == 0 || chartDataCount < 3) {
                    showChartingNoDataLabel();
                } else {
                    mTxtChartNoDataLabel.setVisibility(View.GONE);
                }
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showChartingNoDataLabel() {
        mTxtChartNoDataLabel.setVisibility(View.VISIBLE);
    }

    private Response.Listener<String> investmentOverTimeResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String jsonData) {
            MarketValuePointList marketValuePointList;
            try {
                Gson gson = new GsonBuilder().serializeNulls().create();
                marketValuePointList = gson.fromJson(jsonData, MarketValuePointList.class);

                // The chart path needs both a success status and a non-empty list. Any other
                // response goes to the no-data branch.
                if (Utility.isStatusSuccess(marketValuePointList) && marketValuePointList.getMktValueOverTimeList() != null && marketValuePointList.getMktValueOverTimeList().size() > 0) {
                    List<MarketValuePoint> marketValueList = marketValuePointList.getMktValueOverTimeList();
                    int listSize = marketValueList.size();
                    // Drop points that are missing any of the charted values
                    for (int listIndex = 0; listIndex < listSize; listIndex++) {
                        MarketValuePoint marketValuePoint = marketValueList.get(listIndex);
                        if (Utility.isValueNullOrEmpty(marketValuePoint.getMarketValue() + "") || Utility.isValueNullOrEmpty(marketValuePoint.getInvestmentCost() + "") || Utility.isValueNullOrEmpty(marketValuePoint.getYear() + "") || Utility.isValueNullOrEmpty(marketValuePoint.getMonth() + ""))
                            marketValueList.set(listIndex, null);

                    }
                    marketValuePointList.setMktValueOverTimeList(marketValueList);
                    // Rejected points were set to null in place rather than removed inside the
                    // loop, which keeps listIndex and listSize valid. They are removed here, so
                    // for example points [a, null, c] become [a, c].
                    marketValuePointList.getMktValueOverTimeList().removeAll(Collections.singleton(null));
                    setUpChart(marketValuePointList);

                } else {
                    showChartingNoDataLabel();
                    // A no-data status gets a fixed message, while every other failure shows the
                    // server's error text.
                    if (Utility.isStatusNoData(marketValuePointList)) {
                        Utility.showToastMessage(getActivity(), R.string.my_investment_over_time_error);
                    } else {
                        Utility.showToastMessage(getActivity(), marketValuePointList.getErrorText());
                    }
                }
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            } catch (JsonSyntaxException jse) {
                // A body that is not valid JSON is treated as a lost session and sends the user to
                // login.
                jse.printStackTrace();
                Utility.navigateToLogin(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path through onResponse, so the progress indicator is cleared even
                // after an exception, as long as the fragment is still attached.
                if (getActivity() != null) {
                    ((MyInvestmentValueOverTimeActivity) (getActivity())).updateProgress(false);
                }
            }
        }
    };

    private Response.ErrorListener investmentOverTimeErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // When the fragment is detached, both the progress update and the toast are skipped.
            if (getActivity() != null) {
                ((MyInvestmentValueOverTimeActivity) getActivity()).updateProgress(false);
                Utility.showToastMessage(getActivity(), R.string.server_error);
            }
        }
    };

    private void getInvestmentValueOverTimeData(Account clickedAccount, boolean isLinked, boolean isHeldAway) {
        try {
            StringRequest stringRequest;
            LinkedHashMap<String, String> paramsHashMap = new LinkedHashMap<>();
            // Booleans are sent as "1" or "0". A LinkedHashMap is used so the parameters are
            // iterated in insertion order.
            paramsHashMap.put("isLinkedflag", isLinked ? "1" : "0");
            paramsHashMap.put("isHeldAwayFlag", isHeldAway ? "1" : "0");
            paramsHashMap.put("isRoundedFlag", "1");
            paramsHashMap.put("isCostRequiredFlag", "1");
            paramsHashMap.put("isShadowFlag", "0");

            if (clickedAccount != null) {
                paramsHashMap.put("accountType", "Account");
                paramsHashMap.put("accountNumber", clickedAccount.getAccountNumber());
            } else {
                paramsHashMap.put("accountType", "All");
            }
            // Requests exactly the four values that the response listener later requires on each
            // point.
            paramsHashMap.put("fields", "currentMarketValue,cost,month,year");
            String url = String.format("https://mobile.example/api/portfolio-accounting-soa/rest/services/user/%s/calculate/investmentsovertime", ApiConstants.ENTITY_ID);
            stringRequest = new StringRequest(Request.Method.GET, ApiConstants.getURLWithParameters(url, paramsHashMap), investmentOverTimeResponseListener, investmentOverTimeErrorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Headers are built from the activity when the request is sent, not when it is
                    // created.
                    return Utility.getHeaders(getActivity());
                }
            };
            // Progress is switched on only after the request is queued, so an exception before
            // this point leaves it off.
            D2CApplication.getInstance().addToRequestQueue(stringRequest, TAG);
            ((MyInvestmentValueOverTimeActivity) getActivity()).updateProgress(true);

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling the pending requests keeps their listeners from running once this view is
        // gone.
        D2CApplication.getInstance().cancelPendingRequest(TAG);
    }
}
