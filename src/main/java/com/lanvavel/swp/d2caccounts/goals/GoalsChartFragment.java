/*
 * Shows one goal's market value history as a chart, plus a header summary and a footer, inside a
 * GoalsChartActivity host. newInstance packs the goal id, the parcelled goal and two flags into
 * the arguments, and onViewCreated reads them back. When the network is up, it queues two GET
 * requests tagged with TAG; their listeners parse the JSON with Gson and fill the chart and header
 * views. The footer is filled straight from the parcelled goal. The chart callback and the click
 * listener share chartContainerLayout to show or remove a pop-over, and onDestroyView cancels any
 * requests still pending under the tag.
 */
package com.lanvavel.swp.d2caccounts.goals;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.lanvavel.swp.d2caccounts.charting.HistoricMarketValueChartView;
import com.lanvavel.swp.d2caccounts.chartutils.ChartContainerLayout;
import com.lanvavel.swp.d2caccounts.model.GoalDetail;
import com.lanvavel.swp.d2caccounts.model.GoalHeaderSummaryModel;
import com.lanvavel.swp.d2caccounts.model.MarketValuePoint;
import com.lanvavel.swp.d2caccounts.model.MarketValuePointList;
import com.lanvavel.swp.d2caccounts.utils.ApiConstants;
import com.lanvavel.swp.d2caccounts.utils.Constants;
import com.lanvavel.swp.d2caccounts.utils.FormatHelper;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoalsChartFragment extends Fragment {
    /**
     * Tags every request this fragment queues, so onDestroyView can cancel all of them with one
     * call.
     */
    private static final String TAG = GoalsChartFragment.class.getSimpleName();
    /**
     * Assigned in onViewCreated; the chart callback and click listener both dereference it, so
     * they must not fire before the view exists.
     */
    private ChartContainerLayout chartContainerLayout;

    /**
     * Bundle keys shared by newInstance and onViewCreated; a key renamed in only one place makes
     * the read return null or false.
     */
    private static final String ARG_GOALID = "ARG_GOALID";
    private static final String ARG_SELECTED_GOAL = "ARG_SELECTED_GOAL";
    private static final String ARG_ISLINKED = "ARG_ISLINKED";
    private static final String ARG_ISHELDAWAY = "ARG_ISHELDAWAY";

    /**
     * goalId goes in as a Serializable and is cast back to BigDecimal in onViewCreated, so both
     * sides must agree on that type.
     */
    public static GoalsChartFragment newInstance(BigDecimal goalId, GoalDetail selectedGoal, boolean isLinked, boolean isHeldAway) {
        GoalsChartFragment fragment = new GoalsChartFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_GOALID, goalId);
        args.putParcelable(ARG_SELECTED_GOAL, selectedGoal);
        args.putBoolean(ARG_ISLINKED, isLinked);
        args.putBoolean(ARG_ISHELDAWAY, isHeldAway);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_goals_chart, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are expected to be the bundle built by newInstance; each read below uses the
        // matching key.
        Bundle bundle = getArguments();
        BigDecimal goalId = (BigDecimal) bundle.getSerializable(ARG_GOALID);
        GoalDetail goalDetail = bundle.getParcelable(ARG_SELECTED_GOAL);
        boolean isLinked = bundle.getBoolean(ARG_ISLINKED);
        boolean isHeldAway = bundle.getBoolean(ARG_ISHELDAWAY);

        chartContainerLayout = (ChartContainerLayout) view.findViewById(R.id.goals_chart_container);

        // Both requests start back to back, and each one turns progress on; each response or error
        // listener turns it off again.
        if (Utility.isNetworkAvailable(getActivity())) {
            getGoalMarketValueOverTimeData(goalId, isLinked, isHeldAway);
            getGoalHeaderSummaryData(goalId, isLinked, isHeldAway);
        } else {
            Utility.showDialog(getActivity(), R.string.internet_connection);
        }
        // Runs whether or not the network is up, because the footer uses only the goal passed in
        // the arguments.
        updateGoalFooterData(goalDetail);
    }

    /**
     * Called from the response listener, which can fire after the view is gone; the isAdded and
     * getView checks make a late response do nothing.
     */
    private void setUpChart(MarketValuePointList marketValuePointList) {
        try {
            if (isAdded() && getView() != null) {
                View view = getView();
                HistoricMarketValueChartView chartView = (HistoricMarketValueChartView) view.findViewById(R.id.goals_chart);
                List<MarketValuePoint> data = marketValuePointList.getMktValueOverTimeList();
                int data_length = data.size();

                // Any non-empty list is handed to the chart, along with the pop-over callback and
                // the tap-to-dismiss listener on the chart root.
                if (data != null && data_length > 0) {
                    chartView.setData(data);
                    chartView.setCallback(chartViewCallback);
                    view.findViewById(R.id.goals_chart_root).setOnClickListener(clickListener);
                }

                // REM:: hide chart if => there is no data OR data points less than 3
                if (data == null || data_length < 3) {
                    // Example: with 2 valid points the chart still gets its data and callback
                    // above but stays hidden, and the no-data label shows; 3 points is the first
                    // count that shows the chart.
                    view.findViewById(R.id.goals_chart_heading).setVisibility(View.GONE);
                    view.findViewById(R.id.goals_chart_no_data_label).setVisibility(View.VISIBLE);
                    chartView.setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.goals_chart_heading).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.goals_chart_no_data_label).setVisibility(View.GONE);
                    chartView.setVisibility(View.VISIBLE);
                }
            }
        }  catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bridges chart touches to the container: a selected point opens a pop-over at the given
     * offset, forwarding isMarketValue, and clearing the selection removes it.
     */
    private final HistoricMarketValueChartView.HistoricMarketValueChartViewCallback chartViewCallback = new HistoricMarketValueChartView.HistoricMarketValueChartViewCallback() {
        @Override
        public void onPointSelected(MarketValuePoint mvPoint, Point offset, boolean isMarketValue) {
            chartContainerLayout.showPopOver(mvPoint, offset, clickListener, isMarketValue);
        }

        @Override
        public void onNothingSelected() {
            chartContainerLayout.removePopOver();
        }
    };

    /**
     * Shared by the chart root and the pop-over itself, so a tap on either dismisses the pop-over.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The ENTER and EXIT calls bracket the handler body; keep them paired around any work
            // added here.
            Callback.onClick_ENTER(v);
            chartContainerLayout.removePopOver();
            Callback.onClick_EXIT();
        }
    };
    
    /**
     * Builds the query for the value-over-time call. LinkedHashMap keeps the parameters in
     * insertion order. Booleans become "1" or "0": isLinked true and isHeldAway false give
     * isLinkedflag=1 and isHeldAwayFlag=0.
     */
    private void getGoalMarketValueOverTimeData(BigDecimal goalId, boolean isLinked, boolean isHeldAway) {
        try {
            if (Utility.isNetworkAvailable(getActivity())) {
                LinkedHashMap<String, String> initialValues = new LinkedHashMap<>();
                initialValues.put("isLinkedflag", isLinked ? "1" : "0");
                initialValues.put("isHeldAwayFlag", isHeldAway ? "1" : "0");
                initialValues.put("isRoundedFlag", "1");
                initialValues.put("isCostRequiredFlag", "1");
                initialValues.put("isPortfolioflag", "0");
                initialValues.put("isShadowFlag", "0");
                // Limits the response to the four fields the response listener checks on every
                // point.
                initialValues.put("fields", "currentMarketValue,cost,month,year");

                // The first placeholder takes the entity id and the second takes the goal id's
                // string form.
                String url = String.format("https://portal.example/api/portfolio-accounting-soa/rest/services/user/%1$s/%2$s/calculate/goalmarketvalueovertime", ApiConstants.ENTITY_ID, "" + goalId);
                // The anonymous subclass supplies headers from Utility.getHeaders through the
                // activity when Volley asks for them.
                StringRequest goalMarketValueOverTimeRequest = new StringRequest(Request.Method.GET, ApiConstants.getURLWithParameters(url, initialValues), goalMarketValueOverTimeResponseListener, goalMarketValueOverTimeErrorListener) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return Utility.getHeaders(getActivity());
                    }
                };
                // Queued under TAG so onDestroyView can cancel it. Progress is turned on only
                // after the request is queued.
                D2CApplication.getInstance().addToRequestQueue(goalMarketValueOverTimeRequest, TAG);
                ((GoalsChartActivity) getActivity()).updateProgress(true);
            } else
                Utility.showDialog(getActivity(), R.string.internet_connection);
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Response.Listener<String> goalMarketValueOverTimeResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                final Gson gson = new GsonBuilder().serializeNulls().create();
                MarketValuePointList marketValuePointList = gson.fromJson(response, MarketValuePointList.class);

                // Only a success status with a non-empty list goes on to charting; anything else
                // falls to the toast branch.
                if (Utility.isStatusSuccess(marketValuePointList) && marketValuePointList.getMktValueOverTimeList() != null && marketValuePointList.getMktValueOverTimeList().size() > 0) {
                    List<MarketValuePoint> valueOverTimeList = marketValuePointList.getMktValueOverTimeList();
                    int valueOverTimeListLength = valueOverTimeList.size();

                    // Invalid points are replaced with null instead of removed, so indices stay
                    // valid while looping. A point is invalid when any of its four values,
                    // stringified, is null or empty per Utility.isValueNullOrEmpty. Example: [A, B
                    // missing month, C] becomes [A, null, C].
                    for (int i = 0; i < valueOverTimeListLength; i++) {
                        MarketValuePoint marketValuePoint = valueOverTimeList.get(i);
                        if (Utility.isValueNullOrEmpty(marketValuePoint.getMarketValue() + "") || Utility.isValueNullOrEmpty(marketValuePoint.getInvestmentCost() + "")
                                || Utility.isValueNullOrEmpty(marketValuePoint.getYear() + "") || Utility.isValueNullOrEmpty(marketValuePoint.getMonth() + ""))
                            valueOverTimeList.set(i, null);
                    }
                    marketValuePointList.setMktValueOverTimeList(valueOverTimeList);
                    // remove all null objects from the list which is returned from the api
                    marketValuePointList.getMktValueOverTimeList().removeAll(Collections.singleton(null));
                    // Continuing the example, the removeAll above leaves [A, C], which setUpChart
                    // then hides because it has fewer than 3 points; if every point was invalid,
                    // the list is empty and the no-data label shows.
                    setUpChart(marketValuePointList);

                } else {
                    // A no-data status gets a fixed message; any other failure shows the server's
                    // error text.
                    if (Utility.isStatusNoData(marketValuePointList))
                        Utility.showToastMessage(getActivity(), R.string.goal_market_value_over_time_error);
                    else
                        Utility.showToastMessage(getActivity(), marketValuePointList.getErrorText());
                }
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                Utility.navigateToLogin(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (getActivity() != null) {
                    ((GoalsChartActivity) getActivity()).updateProgress(false);
                }
            }
        }
    };

    /**
     * On a transport or HTTP error, turns progress off and passes the error to
     * Utility.showUnAuthErrorDialog; it does nothing if the fragment is detached.
     */
    private Response.ErrorListener goalMarketValueOverTimeErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (getActivity() != null) {
                ((GoalsChartActivity) getActivity()).updateProgress(false);
                Utility.showUnAuthErrorDialog(error, getActivity());
            }
        }
    };

    /**
     * Same request pattern as the value-over-time call, with its own flags, a /goal/ path segment
     * and five summary fields.
     */
    private void getGoalHeaderSummaryData(BigDecimal goalId, boolean isLinked, boolean isHeldAway) {
        try {
            if (Utility.isNetworkAvailable(getActivity())) {
                LinkedHashMap<String, String> initialValues = new LinkedHashMap<>();
                initialValues.put("isLinkedflag", isLinked ? "1" : "0");
                initialValues.put("isHeldAwayFlag", isHeldAway ? "1" : "0");
                initialValues.put("isRoundedFlag", "1");
                initialValues.put("isIncludeFeeFlg", "0");
                initialValues.put("isNetchgOverrideflag", "0");
                initialValues.put("isShadowFlag", "0");
                initialValues.put("fields", "currentGoalValue,netChangeYtd,unrealizedGainLoss,unrealizedGainLossPercent,goalTargetValue");
                // Asks for the target value when gain and loss are not shown; updateGoalHeaderData
                // then shows goalTargetValue in the gain and loss slot.
                if(!Constants.IS_SHOWGAINLOSS)
                    initialValues.put("isGoalsTargetFlag", "1");

                String url = String.format("https://portal.example/api/portfolio-accounting-soa/rest/services/user/%1$s/goal/%2$s/calculate/goalheadersummary", ApiConstants.ENTITY_ID, "" + goalId);
                StringRequest goalHeaderSummaryRequest = new StringRequest(Request.Method.GET, ApiConstants.getURLWithParameters(url, initialValues), goalHeaderSummaryResponseListener, goalHeaderSummaryErrorListener) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return Utility.getHeaders(getActivity());
                    }
                };
                D2CApplication.getInstance().addToRequestQueue(goalHeaderSummaryRequest, TAG);
                ((GoalsChartActivity) getActivity()).updateProgress(true);
            } else
                Utility.showDialog(getActivity(), R.string.internet_connection);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Response.Listener<String> goalHeaderSummaryResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                final Gson gson = new GsonBuilder().serializeNulls().create();
                GoalHeaderSummaryModel goalHeaderSummary = gson.fromJson(response, GoalHeaderSummaryModel.class);

                // Only the status is checked before the model is applied; the individual fields
                // are not validated here.
                if (Utility.isStatusSuccess(goalHeaderSummary)) {
                    updateGoalHeaderData(goalHeaderSummary);
                } else {
                    if (Utility.isStatusNoData(goalHeaderSummary))
                        Utility.showToastMessage(getActivity(), R.string.goal_header_summary_error);
                    else
                        Utility.showToastMessage(getActivity(), goalHeaderSummary.getErrorText());
                }

            } catch (NullPointerException ne) {
                ne.printStackTrace();
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                Utility.navigateToLogin(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (getActivity() != null) {
                    ((GoalsChartActivity) getActivity()).updateProgress(false);
                }
            }
        }
    };

    private Response.ErrorListener goalHeaderSummaryErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

            if (getActivity() != null) {
                ((GoalsChartActivity) getActivity()).updateProgress(false);
                Utility.showUnAuthErrorDialog(error, getActivity());
            }
        }
    };

    /**
     * Fills net change and current value every time, then either target mode or gain and loss
     * mode, switched by Constants.IS_SHOWGAINLOSS to match the flag sent in the request.
     */
    private void updateGoalHeaderData(GoalHeaderSummaryModel goalHeaderSummary) {
        try {
            if (getView() != null && isAdded()) {
                View view = getView();
                ((TextView) view.findViewById(R.id.goals_heading_net_change_ytd)).setText(FormatHelper.formatCurrency(goalHeaderSummary.getNetChangeYtd()));
                ((TextView) view.findViewById(R.id.goals_heading_current_goal_value)).setText(FormatHelper.formatCurrency(goalHeaderSummary.getCurrentGoalValue()));

                // Target mode hides the percent and arrow and reuses the gain and loss value and
                // label views for the target.
                if (!Constants.IS_SHOWGAINLOSS) {
                    view.findViewById(R.id.goals_heading_gain_loss_percent).setVisibility(View.GONE);
                    view.findViewById(R.id.goals_heading_gain_loss_arrow).setVisibility(View.GONE);
                    ((TextView) view.findViewById(R.id.goals_heading_gain_loss_value)).setText(FormatHelper.formatCurrency(goalHeaderSummary.getGoalTargetValue()));
                    ((TextView) view.findViewById(R.id.goals_heading_gain_loss_label)).setText(R.string.goal_target);
                } else {
                    ((TextView) view.findViewById(R.id.goals_heading_gain_loss_value)).setText(FormatHelper.formatCurrency(goalHeaderSummary.getUnrealizedGainLoss()));
                    TextView gainPercentageTextView = ((TextView) view.findViewById(R.id.goals_heading_gain_loss_percent));
                    gainPercentageTextView.setText(FormatHelper.formatPercent(goalHeaderSummary.getUnrealizedGainLossPercent()));

                    // The sign of the gain and loss amount, not of the percent, picks the colour
                    // and arrow. compareTo is used because BigDecimal.equals also compares scale,
                    // so 0.00 would not equal ZERO; for example -12.50 takes the loss branch.
                    if (goalHeaderSummary.getUnrealizedGainLoss().compareTo(BigDecimal.ZERO) == 0) {
                        // color
                        gainPercentageTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_text));
                        // arrow
                        ((ImageView) view.findViewById(R.id.goals_heading_gain_loss_arrow)).setImageResource(R.drawable.arrow_no_change);
                    } else if (goalHeaderSummary.getUnrealizedGainLoss().compareTo(BigDecimal.ZERO) > 0) {
                        // color
                        gainPercentageTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.gain_text));
                        // arrow
                        ((ImageView) view.findViewById(R.id.goals_heading_gain_loss_arrow)).setImageResource(R.drawable.arrow_gain_filled_small);
                    } else if (goalHeaderSummary.getUnrealizedGainLoss().compareTo(BigDecimal.ZERO) < 0) {
                        // color
                        gainPercentageTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.loss_text));
                        // arrow
                        ((ImageView) view.findViewById(R.id.goals_heading_gain_loss_arrow)).setImageResource(R.drawable.arrow_loss_filled_small);
                    }
                }
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses only the parcelled goal, so it needs no network and runs synchronously from
     * onViewCreated.
     */
    private void updateGoalFooterData(GoalDetail goalDetail) {
        try {
            if (getView() != null && isAdded()) {
                View view = getView();
                ((TextView) view.findViewById(R.id.goal_name)).setText(goalDetail.getGoalTitle());
                ((TextView) view.findViewById(R.id.goals_footer_initial_funding)).setText(FormatHelper.formatCurrency(goalDetail.getGoalStartValue()));
                ((TextView) view.findViewById(R.id.goals_footer_contributions)).setText(FormatHelper.formatCurrency(goalDetail.getAdditionYTD()));
                ((TextView) view.findViewById(R.id.goals_footer_withdrawals)).setText(FormatHelper.formatCurrency(goalDetail.getWithdrawalYTD()));
            }
        }  catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels queued requests under TAG so their listeners do not run against a destroyed
        // view; the listeners' own view and activity checks cover responses already being
        // delivered.
        D2CApplication.getInstance().cancelPendingRequest(TAG);
    }
}
