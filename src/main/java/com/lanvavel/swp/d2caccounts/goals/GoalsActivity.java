/*
 * Shows the user's goals: it fetches the goal names from the portfolio service with Volley, fills
 * a spinner with them, and puts a GoalsFragment for the selected goal into the content frame. The
 * linked and held-away flags are read from shared preferences before every request and are passed
 * both as query parameters and to each GoalsFragment. Volley delivers the reply to
 * goalsResponseListener, which filters the list and hands it to updateGoals. Picking a goal in the
 * spinner loads its fragment. An empty or failed reply swaps in a fragment with a null goal id.
 * updateData repeats the flag read and the fetch when the drawer asks for a refresh.
 */
package com.lanvavel.swp.d2caccounts.goals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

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
import com.lanvavel.swp.d2caccounts.glossary.GlossaryOverlayFragment;
import com.lanvavel.swp.d2caccounts.model.GoalNameList;
import com.lanvavel.swp.d2caccounts.model.GoalNameModel;
import com.lanvavel.swp.d2caccounts.navigationdrawer.BaseNavigationDrawerActivity;
import com.lanvavel.swp.d2caccounts.navigationdrawer.IUpdateActivity;
import com.lanvavel.swp.d2caccounts.utils.ApiConstants;
import com.lanvavel.swp.d2caccounts.utils.ColorUtils;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * GoalsActivity Class extends BaseNavigationDrawerActivity.
 * GoalsActivity is used to display Goals data with a goal Spinner.
 */
public class GoalsActivity extends BaseNavigationDrawerActivity implements IUpdateActivity {

    /**
     * Used as the Volley request tag so that onDestroy can cancel this screen's pending requests,
     * and passed to the glossary overlay.
     */
    public static final String TAG = "GoalsActivity";
    private Spinner mGoalSpinner;
    private GoalsSpinnerAdapter mGoalsSpinnerAdapter;
    /**
     * Goal whose fragment is shown. It is set by the spinner listener, or directly when the list
     * has exactly one goal, and getFragment skips the load while it is null.
     */
    private GoalNameModel mSelectedGoalNameModel;

    public static Intent createIntent(Context context) {
        return new Intent(context, GoalsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each lifecycle and listener method calls the matching Callback hook before its own work.
        Callback.onCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goals);
        initUi();
        // Must run before getGoalNamesData, because the query parameters are built from mIsLinked
        // and mIsHeldAway.
        updateLinkedAndHeldAway();
        getGoalNamesData();
    }

    @Override
    protected void onStart() {
        Callback.onStart(this);
        super.onStart();

        updateAppBarTitle(mLabels.getGoals());
    }

    private void initUi() {
        mGoalSpinner = (Spinner) findViewById(R.id.accounts_spinner);
        mGoalSpinner.setOnItemSelectedListener(onGoalSelectedListener);
        mGoalSpinner.setBackgroundColor(ColorUtils.adjustAlpha(ContextCompat.getColor(this,
                R.color.primary), 0.8f));
    }

    /**
     * Sends the goal-list request asynchronously and shows the progress spinner. The reply goes to
     * goalsResponseListener or goalsErrorListener, both of which hide the spinner again. With no
     * network, only a dialog is shown and nothing is queued.
     */
    private void getGoalNamesData() {
        try {
            if (Utility.isNetworkAvailable(this)) {
                LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
                // Flags are sent as "1" or "0". For example, linked but not held away gives
                // isLinkedflag=1 and isHeldAwayFlag=0.
                parameters.put("isLinkedflag", mIsLinked ? "1" : "0");
                parameters.put("isHeldAwayFlag", mIsHeldAway ? "1" : "0");
                parameters.put("isShadowFlag", "0");
                // Asks the service to return only the id and name of each goal, which is all the
                // spinner needs.
                parameters.put("fields", "goalId,goalName");

                String url = String.format("https://api.wealthapp.example/api/portfolio-accounting-soa/rest/services/user/%s/goallists",
                        ApiConstants.ENTITY_ID);
                StringRequest accountGoalNamesRequest = new StringRequest(
                        Request.Method.GET,
                        ApiConstants.getURLWithParameters(url, parameters),
                        goalsResponseListener, goalsErrorListener) {

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Every request carries the headers built by Utility for this activity, so
                        // the service can authenticate the call.
                        return Utility.getHeaders(GoalsActivity.this);
                    }
                };

                D2CApplication.getInstance().addToRequestQueue(accountGoalNamesRequest, TAG);
                updateProgress(true);
            } else {
                Utility.showDialog(this, R.string.internet_connection);
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces whatever is in goals_content_frame with a GoalsFragment for the selected goal,
     * using the current linked and held-away flags. It does nothing if no goal is selected or the
     * goal id's string form is empty.
     */
    private void getFragment() {
        try {
            if (Utility.isNetworkAvailable(this)) {
                if (mSelectedGoalNameModel != null && !Utility
                        .isValueNullOrEmpty(mSelectedGoalNameModel.getGoalId() + "")) {
                    getSupportFragmentManager().beginTransaction().replace(
                            R.id.goals_content_frame,
                            GoalsFragment.newInstance(mSelectedGoalNameModel.getGoalId(), mIsLinked, mIsHeldAway))
                            .commit();
                }
            } else {
                Utility.showDialog(this, R.string.internet_connection);
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private final AdapterView.OnItemSelectedListener onGoalSelectedListener =
            new AdapterView.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Callback.onItemSelected_ENTER(view, position);
                    // Only the goal spinner is handled; a selection from any other view id is
                    // ignored.
                    switch (parent.getId()) {
                        case R.id.accounts_spinner:
                            // The position indexes the adapter built from the filtered list, so it
                            // always maps to a goal that has both an id and a name.
                            mSelectedGoalNameModel = mGoalsSpinnerAdapter.getItem(position);
                            getFragment();
                            break;
                    }
                    Callback.onItemSelected_EXIT();
                }

                public void onNothingSelected(AdapterView<?> parent) {

                }
            };

    private Response.Listener<String> goalsResponseListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            try {
                Gson gson = new GsonBuilder().serializeNulls().create();
                // If the body is not valid JSON, Gson throws JsonSyntaxException, and the catch
                // below sends the user to the login screen.
                GoalNameList goals = gson.fromJson(response, GoalNameList.class);

                // A success status with at least one goal goes to the spinner. Any other reply
                // shows the no-data fragment, plus a fixed toast when the status means no data, or
                // otherwise the server's error text.
                if (Utility.isStatusSuccess(goals) && goals.getGoalsList() != null && goals.getGoalsList().size() > 0) {
                    List<GoalNameModel> goalnamesList = goals.getGoalsList();

                    // Drop goals without an id or a name
                    for (int i = 0; i < goalnamesList.size(); i++) {
                        GoalNameModel goalNameModel = goalnamesList.get(i);
                        if (Utility.isValueNullOrEmpty(goalNameModel.getGoalId() + "") || Utility.isValueNullOrEmpty(goalNameModel.getGoalName())) {
                            // Entries are set to null rather than removed inside the loop, so
                            // later indexes don't shift and no entry is skipped. The nulls are all
                            // dropped in one step below. For example, [A, B with no name, C]
                            // becomes [A, null, C] and then [A, C].
                            goalnamesList.set(i, null);
                        }
                    }
                    goals.setGoalsList(goalnamesList);
                    goals.getGoalsList().removeAll(Collections.singleton(null));
                    // If every entry was dropped, the list is now empty, and updateGoals falls
                    // back to the no-data fragment.
                    updateGoals(goals);
                } else {
                    updateWithNoData();
                    if (Utility.isStatusNoData(goals))
                        Utility.showToastMessage(GoalsActivity.this, R.string.goal_list_error);
                    else
                        Utility.showToastMessage(GoalsActivity.this, goals.getErrorText());
                }
            } catch (JsonSyntaxException jse) {
                jse.printStackTrace();
                Utility.navigateToLogin(GoalsActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on success, parse failure and any other exception, so the progress spinner
                // never stays visible after a reply.
                updateProgress(false);
            }
        }
    };

    private Response.ErrorListener goalsErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            updateProgress(false);
            // Utility decides from the Volley error how to show it. The progress spinner is hidden
            // first, whatever the error.
            Utility.showUnAuthErrorDialog(error, GoalsActivity.this);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.glossary, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Callback.onOptionsItemSelected_ENTER(item);
        boolean result;
        switch (item.getItemId()) {
            case R.id.glossary:
                D2CApplication.getInstance().sendUserAction(
                        getString(R.string.smart_glossary_selected,
                                mLabels.getGoals()));

                // The user action is logged with the localized goals label before the overlay
                // opens.
                showGlossaryFragment();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        Callback.onOptionsItemSelected_EXIT();
        return result;
    }

    /**
     * Adds the glossary over content_container rather than replacing it, and puts it on the back
     * stack, so pressing Back removes the overlay and shows the goals screen again.
     */
    private void showGlossaryFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.content_container, GlossaryOverlayFragment.newInstance(false, TAG),
                "GlossaryOverlayFragment");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * A null result and an empty list are handled the same way: the spinner is cleared, the
     * no-data fragment is shown, and the goal-list error toast appears.
     */
    private void updateGoals(GoalNameList goals) {
        if (goals != null) {
            List<GoalNameModel> goalnamesList = goals.getGoalsList();
            if (goalnamesList != null && goalnamesList.size() > 0) {
                setDataToGoalSpinner(goalnamesList);
            } else {
                updateWithNoData();
                Utility.showToastMessage(GoalsActivity.this, R.string.goal_list_error);
            }
        } else {
            updateWithNoData();
            Utility.showToastMessage(GoalsActivity.this, R.string.goal_list_error);
        }
    }

    /**
     * A new adapter replaces the old one on every fetch. Selection changes reach
     * onGoalSelectedListener, which stores the chosen goal and loads its fragment.
     */
    private void setDataToGoalSpinner(List<GoalNameModel> goalnamesList) {
        mGoalsSpinnerAdapter = new GoalsSpinnerAdapter(this, goalnamesList);
        mGoalSpinner.setAdapter(mGoalsSpinnerAdapter);
        mGoalSpinner.setSelection(0);

        // Disable the goal spinner when there is only one goal
        if (goalnamesList.size() == 1) {
            // With a single goal, the selection is stored directly and the spinner is disabled,
            // because there is nothing to choose.
            mSelectedGoalNameModel = goalnamesList.get(0);
            mGoalSpinner.setEnabled(false);
        }
    }

    /**
     * Clears the spinner by setting a null adapter and shows a GoalsFragment with a null goal id,
     * which the fragment receives as its no-goal case. Exceptions are printed and otherwise
     * ignored.
     */
    private void updateWithNoData() {

        try {
            mGoalsSpinnerAdapter = null;
            mGoalSpinner.setAdapter(mGoalsSpinnerAdapter);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.goals_content_frame, GoalsFragment.newInstance(null, mIsLinked, mIsHeldAway))
                    .commit();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getNavigationItem() {
        return mLabels.getGoals();
    }

    private void updateLinkedAndHeldAway() {
        // Both flags are read from shared preferences, so any change stored elsewhere is picked up
        // on the next fetch.
        mIsLinked = Utility.getSharedPrefBooleanData(this, "key_linked");
        mIsHeldAway = Utility.getSharedPrefBooleanData(this, "key_heldaway");
    }

    @Override
    public void updateData() {
        updateLinkedAndHeldAway();
        getGoalNamesData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any requests still queued under TAG, so their listeners do not touch this
        // destroyed activity's views.
        D2CApplication.getInstance().cancelPendingRequest(TAG);
    }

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
    public void onStop() {
        Callback.onStop(this);
        super.onStop();
    }
}
