/*
 * Shows a fixed-header table of the accounts that fund one goal. newInstance stores the goal id
 * and two flags in the argument bundle. onViewCreated reads them back, sets the heading text and
 * calls getGoalsFundingData, which queues a tagged GET request and turns on the host activity's
 * progress indicator. The response listener parses the JSON with Gson and, on a success status,
 * passes the account list to updateFundingData, which wraps it in a GoalsFundingAdapter for the
 * table; other statuses show a toast. Both listeners turn the progress indicator off, and
 * onDestroyView cancels pending requests that carry the same tag.
 */
package com.lanvavel.swp.d2caccounts.goals;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.lanvavel.swp.d2caccounts.D2CApplication;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.model.GoalFundingModel;
import com.lanvavel.swp.d2caccounts.model.GoalFundingModelList;
import com.lanvavel.swp.d2caccounts.model.Labels;
import com.lanvavel.swp.d2caccounts.utils.ApiConstants;
import com.lanvavel.swp.d2caccounts.utils.Utility;
import com.lanvavel.swp.tablefixheaders.TableFixHeaders;

import java.math.BigDecimal;
import java.util.IllegalFormatException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoalsFundingTableFragment extends Fragment {

    /**
     * Assigned in onViewCreated before the request is queued, so it is already set when the
     * response listener hands it an adapter.
     */
    private TableFixHeaders table;
    /**
     * Also serves as the request-queue tag: addToRequestQueue and cancelPendingRequest both use
     * it, so onDestroyView cancels every pending request tagged with this class name.
     */
    private static final String TAG = GoalsFundingTableFragment.class.getSimpleName();


    /**
     * The keys written here must match the ones onViewCreated reads; the goal id is stored as a
     * Serializable and is cast back to BigDecimal there.
     */
    public static GoalsFundingTableFragment newInstance(BigDecimal goalId, boolean isLinked, boolean isHeldAway) {
        GoalsFundingTableFragment fragment = new GoalsFundingTableFragment();
        Bundle args = new Bundle();
        args.putSerializable("ARG_GOALID", goalId);
        args.putBoolean("ARG_ISLINKED", isLinked);
        args.putBoolean("ARG_ISHELDAWAY", isHeldAway);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_goals_funding_table, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            Bundle bundle = getArguments();
            BigDecimal goalId = (BigDecimal)bundle.getSerializable("ARG_GOALID");
            boolean isLinked = bundle.getBoolean("ARG_ISLINKED");
            boolean isHeldAway = bundle.getBoolean("ARG_ISHELDAWAY");

            // Labels need an activity; without one the heading text is left unchanged and loading
            // still goes ahead.
            if (getActivity() != null) {
                Labels labels = Utility.getLabels(getActivity());
                TextView chooseFundingLabel = (TextView)view.findViewById(R.id.goals_funding_heading);
                chooseFundingLabel.setText(labels.getHMGoalIsFunded());
            }

            table = (TableFixHeaders)view.findViewById(R.id.goals_funding_table);
            getGoalsFundingData(goalId, isLinked, isHeldAway);

        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getGoalsFundingData(BigDecimal goalId, boolean isLinked, boolean isHeldAway) {
        try {
            if (Utility.isNetworkAvailable(getActivity())) {
                LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
                // The two booleans are sent as "1" or "0" strings and the other flags are fixed.
                // LinkedHashMap keeps insertion order, so the parameters reach
                // getURLWithParameters in the order they are put here.
                parameters.put("isLinkedflag", isLinked ? "1" : "0");
                parameters.put("isHeldAwayFlag", isHeldAway ? "1" : "0");
                parameters.put("isPortfolioflag", "0");
                parameters.put("isRoundedFlag", "1");
                parameters.put("isIncludeFeeFlg", "0");
                parameters.put("isNetchgOverrideflag", "0");
                parameters.put("isShadowFlag", "0");
                parameters.put("fields",
                        "accountId,accountName,accountNumber,portfolioId,portfolioName,valueAllocatedToGoal,netChangeYTD,beginningBalance,additionsYTD,withdrawalsYTD");
                // The "" + goalId concatenation uses BigDecimal.toString, so a goal id of 42 gives
                // the path segment goal/42.
                String goalsFundingApiEndpointUrl = String.format(
                        "https://mobile.api.example/api/portfolio-accounting-soa/rest/services/user/%s/goal/%s/calculate/howmygoalisfunded",
                        ApiConstants.ENTITY_ID, "" + goalId);
                StringRequest goalsFundingStringRequest = new StringRequest(Request.Method.GET,
                        ApiConstants.getURLWithParameters(goalsFundingApiEndpointUrl, parameters),
                        goalsFundingResponseListener, errorListener) {
                    // Headers are built when Volley asks for them, using whatever activity the
                    // fragment has at that moment.
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return Utility.getHeaders(getActivity());
                    }
                };
                // The indicator is turned on only after the request is queued; each listener turns
                // it back off.
                D2CApplication.getInstance().addToRequestQueue(goalsFundingStringRequest, TAG);
                ((GoalsChartActivity)getActivity()).updateProgress(true);
            } else {
                // When offline, no request is queued and the progress indicator is never turned
                // on.
                Utility.showDialog(getActivity(), R.string.internet_connection);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalFormatException ife) {
            ife.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Fragment Listeners
    private Response.Listener<String> goalsFundingResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                Gson gson = new GsonBuilder().serializeNulls().create();
                GoalFundingModelList goalFundingModelList = gson.fromJson(response, GoalFundingModelList.class);
                // There are three outcomes: success fills the table, a no-data status shows a
                // fixed message, and any other status shows the server's error text.
                if (Utility.isStatusSuccess(goalFundingModelList)) {
                    List<GoalFundingModel> fundingModelList = goalFundingModelList.getGoalFundingAccountList();
                    updateFundingData(fundingModelList);
                } else if (Utility.isStatusNoData(goalFundingModelList)){
                    Utility.showToastMessage(getActivity(), R.string.goal_how_my_goal_funded_error);
                } else {
                    Utility.showToastMessage(getActivity(), goalFundingModelList.getErrorText());
                }
            } catch (NullPointerException npe) {
                npe.printStackTrace();
                // A return inside try still runs the finally block, so the indicator is cleared on
                // this path too.
                return;
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                // A body that fails JSON parsing sends the user to the login screen instead of
                // showing an error.
                Utility.navigateToLogin(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // This is guarded because the response can arrive after the fragment has been
                // detached from its activity.
                if (getActivity() != null && isAdded()) {
                    ((GoalsChartActivity)getActivity()).updateProgress(false);
                }
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // The same detach guard applies here; the error dialog is shown only while the
            // fragment is still attached.
            if (getActivity() != null && isAdded()) {
                ((GoalsChartActivity)getActivity()).updateProgress(false);
                Utility.showUnAuthErrorDialog(volleyError, getActivity());
            }
        }
    };

    private void updateFundingData(List<GoalFundingModel> modelList) {
        if (getActivity() != null && isAdded()) {
            // A null or empty list shows a "no funding" toast rather than an empty table.
            if (modelList != null && modelList.size() > 0) {
                setDataToAdapter(modelList);
            } else {
                Utility.showToastMessage(getActivity(), R.string.no_funding_for_goal);
            }
        }
    }

    private void setDataToAdapter(List<GoalFundingModel> modelList) {
        // Each successful response builds a new adapter, which replaces any earlier one on the
        // table.
        GoalsFundingAdapter adapter = new GoalsFundingAdapter(getActivity(), modelList);
        table.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling by tag keeps Volley from delivering responses to listeners after this
        // fragment's view is gone.
        D2CApplication.getInstance().cancelPendingRequest(TAG);
    }
}
