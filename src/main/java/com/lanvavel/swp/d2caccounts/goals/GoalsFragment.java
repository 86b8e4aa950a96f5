/*
 * Shows one investment goal's progress. When the view is created it reads the goal id and the
 * linked and held-away flags from the arguments, binds the views, and sends a Volley GET for that
 * goal's details. The response is parsed with Gson and shown as currency totals, a clamped
 * completion ring, remaining days and a disabled SeekBar marking elapsed time. The parsed detail
 * is kept in mGoalDetail and passed to the chart screen when the detail row is tapped. Pending
 * requests tagged with TAG are cancelled when the view is destroyed.
 */
package com.lanvavel.swp.d2caccounts.goals;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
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
import com.lanvavel.swp.d2caccounts.customview.ColorfulRingProgressView;
import com.lanvavel.swp.d2caccounts.model.GoalDetail;
import com.lanvavel.swp.d2caccounts.model.GoalDetailsModel;
import com.lanvavel.swp.d2caccounts.utils.ApiConstants;
import com.lanvavel.swp.d2caccounts.utils.Constants;
import com.lanvavel.swp.d2caccounts.utils.FormatHelper;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.math.BigDecimal;
import java.util.IllegalFormatException;
import java.util.LinkedHashMap;
import java.util.Map;

public class GoalsFragment extends Fragment {

    private static final String TAG = GoalsFragment.class.getSimpleName();

    private TextView mTxtCurrentTotalValue;
    private TextView mTxtGoalValue;
    private TextView mTxtPercentage;
    private TextView mTxtRemaining;
    private SeekBar mSeekBar;
    private ColorfulRingProgressView mColorfulRingProgressView;
    private LinearLayout mLlyDetailView;

    private GoalDetail mGoalDetail;
    private BigDecimal mGoalId;
    /**
     * Both flags come from the arguments in onViewCreated and are reused by the click listener to
     * open the chart screen with the same options.
     */
    private boolean mIsLinked = false, mIsHeldAway = false;

    /**
     * Stores the arguments in a Bundle so they survive the fragment being recreated; onViewCreated
     * reads them back under the same keys.
     */
    public static GoalsFragment newInstance(BigDecimal goalId,
                                            boolean isLinked, boolean isHeldAway) {
        GoalsFragment fragment = new GoalsFragment();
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
        return inflater.inflate(R.layout.fragment_goals, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // The id was stored with putSerializable, so it comes back as a Serializable and must be
        // cast.
        mGoalId = (BigDecimal) bundle.getSerializable("ARG_GOALID");
        mIsLinked = bundle.getBoolean("ARG_ISLINKED");
        mIsHeldAway = bundle.getBoolean("ARG_ISHELDAWAY");
        initUi(view);
        // initUi must run first because the request's listeners write into the views it binds.
        getGoalDetails(mGoalId, mIsLinked, mIsHeldAway);
    }

    private void initUi(View view) {
        mColorfulRingProgressView = (ColorfulRingProgressView) view.findViewById(R.id.goals_piechart);
        int textColor = ContextCompat.getColor(getActivity(), R.color.secondary);
        // The ring, the completion label and the percentage all use the same secondary color.
        mColorfulRingProgressView.setFgColors(textColor, textColor);
        TextView txtCompletion = (TextView) view.findViewById(R.id.txtCompletion);
        txtCompletion.setTextColor(textColor);
        mTxtPercentage = (TextView) view.findViewById(R.id.txtPercentage);
        mTxtPercentage.setTextColor(textColor);
        mTxtCurrentTotalValue = (TextView) view.findViewById(R.id.txtCurrentTotalValue);
        mTxtGoalValue = (TextView) view.findViewById(R.id.txtGoalValue);
        mTxtRemaining = (TextView) view.findViewById(R.id.txtRemaining);
        mLlyDetailView = (LinearLayout) view.findViewById(R.id.llyDetailView);
        mLlyDetailView.setOnClickListener(mOnClickListener);

        mSeekBar = (SeekBar) view.findViewById(R.id.seekBar);
        //SeekBar is only to denote the completion time
        mSeekBar.setEnabled(false);
    }

    /**
     * Each field is shown only if present, so a partial response leaves the other views at their
     * layout defaults. Any exception is caught and printed, so one failing field stops the
     * remaining updates without crashing the screen.
     */
    private void showGoalData(GoalDetail goalDetail) {
        try {
            mGoalDetail = goalDetail;
            // Concatenating with an empty string turns the value into a String for the check; a
            // null value becomes "null".
            if (!Utility.isValueNullOrEmpty("" + goalDetail.getGoalCurrentTotal())) {
                mTxtCurrentTotalValue.setText(FormatHelper.formatCurrencyTruncated(goalDetail.getGoalCurrentTotal()));
            }
            if (!Utility.isValueNullOrEmpty("" + goalDetail.getGoalValue())) {
                mTxtGoalValue.setText(FormatHelper.formatCurrencyTruncated(goalDetail.getGoalValue()));
            }
            if (!Utility.isValueNullOrEmpty("" + goalDetail.getGoalProgressPercent())) {
                BigDecimal goalPercentage = goalDetail.getGoalProgressPercent();
                // Clamps on the truncated integer part: 120.5 gives 120 and becomes 100, and -3
                // becomes 0. A value such as 100.7 truncates to 100, so it passes through
                // unchanged.
                if (goalPercentage.intValue() > 100){
                    goalPercentage = new BigDecimal(100);
                }else if (goalPercentage.intValue() < 0){
                    goalPercentage = new BigDecimal(0);
                }
                mTxtPercentage.setText(FormatHelper.formatPercentTruncated(goalPercentage));
                if (goalPercentage != null){
                    mColorfulRingProgressView.setPercent(goalPercentage.floatValue());
                }
            }
            if (!Utility.isValueNullOrEmpty(goalDetail.getGoalEndDate())) {
                mTxtRemaining.setText(Utility.getRemainingDays(getActivity(),
                        goalDetail.getGoalEndDate()));
            }
            if (!Utility.isValueNullOrEmpty(goalDetail.getGoalEndDate()) &&
                    !Utility.isValueNullOrEmpty(goalDetail.getGoalStartDate())) {

                // The SeekBar's maximum is the number of days from the start date to the end date.
                long noOfDays = Utility.getNumberOfDays(goalDetail.getGoalEndDate(),
                        goalDetail.getGoalStartDate());
                mSeekBar.setMax((int) noOfDays);
            }
            if (!Utility.isValueNullOrEmpty(goalDetail.getGoalStartDate())) {
                // Progress is the number of days from the start date to today, so the thumb shows
                // how much of the goal period has passed.
                long progress = Utility.getNumberOfDays(Utility.getCurrentDate(Constants.DATE_FORMAT_MM_DD_YYYY),
                        goalDetail.getGoalStartDate());
                // The long day count is cast to int, as SeekBar takes only int values.
                mSeekBar.setProgress((int) progress);
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Response.Listener<String> goalsResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                Gson gson = new GsonBuilder().serializeNulls().create();
                GoalDetailsModel goalDetailsModel = gson.fromJson(response, GoalDetailsModel.class);
                // Goal data is shown only on a success status with a non-null detail. A no-data
                // status shows a fixed message; any other status shows the server's error text.
                if (Utility.isStatusSuccess(goalDetailsModel) && goalDetailsModel.getGoalDetail() != null) {
                    showGoalData(goalDetailsModel.getGoalDetail());
                } else {
                    if (Utility.isStatusNoData(goalDetailsModel)) {
                        Utility.showToastMessage(getActivity(), R.string.goal_detail_error);
                    } else {
                        Utility.showToastMessage(getActivity(), goalDetailsModel.getErrorText());
                    }
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                // A body that is not valid JSON sends the user to the login screen.
                Utility.navigateToLogin(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs in finally so the progress indicator is hidden whatever the outcome. The
                // cast requires the host activity to be a GoalsActivity.
                if (getActivity() != null) {
                    ((GoalsActivity) getActivity()).updateProgress(false);
                }
            }
        }
    };

    private Response.ErrorListener goalsErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Skipped once the fragment is detached, because getActivity() would return null.
            if (getActivity() != null) {
                ((GoalsActivity) getActivity()).updateProgress(false);
                Utility.showUnAuthErrorDialog(error, getActivity());
            }
        }
    };

    /**
     * Builds a GET request for one goal and queues it under TAG so onDestroyView can cancel it.
     * The progress indicator is turned on only after the request is queued. With no network a
     * dialog is shown and nothing is sent.
     */
    private void getGoalDetails(BigDecimal goalId, boolean isLinked, boolean isHeldAway) {
        try {
            if (Utility.isNetworkAvailable(getActivity())) {
                if (!Utility.isValueNullOrEmpty("" + goalId)) {
                    // A LinkedHashMap keeps the parameters in the order they are inserted.
                    LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
                    // Boolean options are sent as "1" or "0"; the rounded and shadow flags are
                    // always 0 and the fee flag is always 1.
                    parameters.put("isLinkedflag", isLinked ? "1" : "0");
                    parameters.put("isHeldAwayFlag", isHeldAway ? "1" : "0");
                    parameters.put("isRoundedFlag", "0");
                    parameters.put("isIncludeFeeFlg", "1");
                    parameters.put("isShadowFlag", "0");
                    parameters.put("fields",
                            "goalTitle,goalDescription,goalStartDate,goalEndDate,goalCurrentTotal,goalValue,goalProgressPercent,goalStartValue,netFlow,additionYTD,withdrawalYTD");

                    // The first %s takes the entity id and the second takes the goal id.
                    String url = String.format("https://api.example/api/portfolio-accounting-soa/rest/services/user/%s/goal/%s",
                            ApiConstants.ENTITY_ID, "" + goalId);
                    StringRequest goalsRequest = new StringRequest(Request.Method.GET,
                            ApiConstants.getURLWithParameters(url, parameters),
                            goalsResponseListener, goalsErrorListener) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            // Headers are built from the host activity each time Volley asks for
                            // them.
                            return Utility.getHeaders(getActivity());
                        }
                    };
                    D2CApplication.getInstance().addToRequestQueue(goalsRequest, TAG);
                    ((GoalsActivity) getActivity()).updateProgress(true);
                }
            } else {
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

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each click is wrapped by matching enter and exit calls; the exit call runs after the
            // switch.
            Callback.onClick_ENTER(v);
            switch (v.getId()) {
                case R.id.llyDetailView:
                    if (Utility.isNetworkAvailable(getActivity())) {
                        if (!Utility.isValueNullOrEmpty("" + mGoalId)) {
                            // mGoalDetail is null until a successful response has arrived, so a
                            // tap before then passes null detail to the chart screen.
                            Intent intent = GoalsChartActivity.createIntent(getActivity(), mGoalId,
                                    mGoalDetail, mIsLinked, mIsHeldAway);
                            getActivity().startActivity(intent);
                        }
                    } else {
                        Utility.showDialog(getActivity(), R.string.internet_connection);
                    }
                    break;
            }
            Callback.onClick_EXIT();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels anything still queued under TAG so a late response does not reach views that
        // have been released.
        D2CApplication.getInstance().cancelPendingRequest(TAG);
    }
}
