/*
 * Shows one goal full-screen: a chart fragment in portrait and a funding-table fragment in
 * landscape. The goal id, goal detail and linked/held-away flags arrive as intent extras built by
 * createIntent and are passed on to whichever fragment is chosen. onCreate reads the extras, sets
 * up the toolbar title from the goal detail, adjusts the status bar for the orientation, shows a
 * one-time rotation hint in portrait, and then installs the fragment. The options menu opens the
 * glossary overlay, and tapping the title closes the screen.
 */
package com.lanvavel.swp.d2caccounts.goals;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.syletix.apm.common.android.adk.Callback;
import com.lanvavel.swp.d2caccounts.BaseActivity;
import com.lanvavel.swp.d2caccounts.D2CApplication;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.accounts.RotationHintFragment;
import com.lanvavel.swp.d2caccounts.glossary.GlossaryOverlayFragment;
import com.lanvavel.swp.d2caccounts.model.GoalDetail;
import com.lanvavel.swp.d2caccounts.utils.ProgressSpinner;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.math.BigDecimal;

/**
 * GoalsChartActivity extends BaseActivity.
 * GoalsChartActivity is used to display GoalsChart and FundingTable data.
 */
public class GoalsChartActivity extends BaseActivity {

    public static final String TAG = "GoalsChartActivity";
    private Toolbar toolbar;
    /**
     * Goal id passed to both fragments. It is read with getSerializableExtra and cast, so the
     * extra must be a BigDecimal.
     */
    private BigDecimal mGoalId;
    /**
     * Must be present in the intent, because initUi reads its title without a null check.
     */
    private GoalDetail mGoalDetail;
    private ProgressSpinner mProgress;
    private Fragment currentFragment;
    private boolean mIsLinked = false;
    private boolean mIsHeldAway = false;

    /**
     * The extra keys here must match the ones read in onCreate. GoalDetail travels as a Parcelable
     * and the id as a Serializable BigDecimal.
     */
    public static Intent createIntent(Context context, BigDecimal id, GoalDetail goalDetail, boolean linked, boolean heldaway) {

        Intent intent = new Intent(context, GoalsChartActivity.class);
        intent.putExtra("ARG_GOALID", id);
        intent.putExtra("ARG_SELECTED_GOAL", goalDetail);
        intent.putExtra("ARG_ISLINKED", linked);
        intent.putExtra("ARG_ISHELDAWAY", heldaway);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Callback.onCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goals_chart);
        Intent intent = getIntent();
        // Extras are read before initUi, which needs mGoalDetail for the title.
        mGoalId = (BigDecimal) intent.getSerializableExtra("ARG_GOALID");
        mGoalDetail = intent.getParcelableExtra("ARG_SELECTED_GOAL");
        mIsLinked = intent.getBooleanExtra("ARG_ISLINKED", false);
        mIsHeldAway = intent.getBooleanExtra("ARG_ISHELDAWAY", false);
        // initUi assigns the toolbar that updateUI may hide, so it has to run first.
        initUi();
        updateUI();
        updateCurrentFragment();
    }

    private void initUi() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.primary));
        TextView title = (TextView) findViewById(R.id.app_bar_title);
        // Tapping the title acts as a back action: mOnClickListener finishes the activity.
        title.setOnClickListener(mOnClickListener);
        mProgress = (ProgressSpinner) findViewById(R.id.progress);
        title.setText(mGoalDetail.getGoalTitle());
        setStatusBarColor(ContextCompat.getColor(this, R.color.primary));
    }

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
                // Logs the glossary action with the localized goals label, then opens the overlay.
                D2CApplication.getInstance().sendUserAction(
                        getString(R.string.smart_glossary_selected,
                                Utility.getLabels(GoalsChartActivity.this).getGoals()));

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
     * Adds the glossary on top of content_container and puts it on the back stack, so pressing
     * Back dismisses it and leaves the chart or table in place.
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
     * Replaces the content frame with the fragment for the current orientation. It is called only
     * from onCreate, so the orientation is fixed for each activity instance.
     */
    private void updateCurrentFragment() {
        if (getSupportFragmentManager() != null) {
            currentFragment = getFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.goals_content_frame, currentFragment).commit();
        }
    }

    // Portrait shows the chart, landscape shows the funding table
    private Fragment getFragment() {
        // Only the chart fragment receives the goal detail; the funding table gets just the id and
        // the flags.
        return !isLandscape() ? GoalsChartFragment.newInstance(mGoalId, mGoalDetail, mIsLinked, mIsHeldAway) :
                GoalsFundingTableFragment.newInstance(mGoalId, mIsLinked, mIsHeldAway);
    }

    private boolean isLandscape() {
        int orientation = getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? true : false;
    }

    /**
     * Landscape sets FLAG_FULLSCREEN and hides the toolbar to give the table the whole screen.
     * Portrait clears the flag, which shows the status bar again.
     */
    private void updateUI() {
        if (isLandscape()) {
            isStatusBar(false);
            toolbar.setVisibility(View.GONE);
        } else {
            isStatusBar(true);
        }
        showRotationHintIfNecessary();
    }

    /**
     * In portrait, shows the rotation hint once. The "key_goals_hint" preference is set right
     * after the hint is committed, so later launches skip it. The hint goes on the back stack, so
     * pressing Back dismisses it.
     */
    private void showRotationHintIfNecessary() {
        if (!isLandscape()) {
            boolean isShow = Utility.getSharedPrefBooleanData(this, "key_goals_hint");
            if (!isShow) {
                RotationHintFragment rotationHintFragment = RotationHintFragment.newInstance();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.content_container, rotationHintFragment, "RotationHintFragment");
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.addToBackStack(null);
                ft.commit();
                Utility.setSharedPrefBooleanData(this, "key_goals_hint", true);
            }
        }
    }

    /**
     * Shows or hides the progress view. The null check covers calls made before initUi has
     * assigned mProgress.
     */
    public void updateProgress(boolean isProgress) {
        if (mProgress != null) {
            if (isProgress)
                mProgress.setVisibility(View.VISIBLE);
            else
                mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Despite its name, this method returns nothing. Passing true clears the fullscreen flag to
     * show the status bar, and passing false sets it to hide the status bar.
     */
    private void isStatusBar(boolean isStatus) {
        if (isStatus) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Callback.onClick_ENTER(v);
            // Only the app bar title finishes the activity; clicks from any other view id are
            // ignored.
            switch (v.getId()) {
                case R.id.app_bar_title:
                    finish();
                    break;
            }
            Callback.onClick_EXIT();
        }
    };

    @Override
    public void onPause() {
        // Each lifecycle override calls the matching Callback hook before the superclass method.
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
