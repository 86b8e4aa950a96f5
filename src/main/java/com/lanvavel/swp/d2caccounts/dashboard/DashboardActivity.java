/*
 * Dashboard screen that hosts DashboardFragment in R.id.dashboard_fragment and can overlay a
 * glossary on top of it. Each lifecycle hook except onDestroy calls the matching Callback method
 * before calling super. On every resume, and whenever updateData is invoked through
 * IUpdateActivity, getFragment checks the network and either swaps in a fresh dashboard fragment
 * or shows a no-connection dialog. The app bar title, the navigation item and the glossary
 * analytics text all use mLabels.getDashboard(), inherited from BaseNavigationDrawerActivity.
 */
package com.lanvavel.swp.d2caccounts.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.syletix.apm.common.android.adk.Callback;
import com.lanvavel.swp.d2caccounts.D2CApplication;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.glossary.GlossaryOverlayFragment;
import com.lanvavel.swp.d2caccounts.navigationdrawer.BaseNavigationDrawerActivity;
import com.lanvavel.swp.d2caccounts.navigationdrawer.IUpdateActivity;
import com.lanvavel.swp.d2caccounts.utils.Utility;

public class DashboardActivity extends BaseNavigationDrawerActivity implements IUpdateActivity {
    /**
     * Passed to the glossary overlay so it knows which screen opened it.
     */
    public static final String TAG = "DashboardActivity";
    /**
     * Method to start the dashboard activity from outside of this class
     *
     * @param context Context to start the activity from.
     * @return an Intent that can be passed directly to startActivity
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, DashboardActivity.class);
        // REORDER_TO_FRONT brings an existing dashboard instance to the front instead of stacking
        // a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Callback.onCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
    }

    @Override
    protected void onStart() {
        Callback.onStart(this);
        super.onStart();
        // The title is set on every start, so it is restored when the activity returns from the
        // background.
        updateAppBarTitle(mLabels.getDashboard());
    }

    @Override
    protected void onResume() {
        Callback.onResume(this);
        super.onResume();
        getFragment();
    }

    /**
     * replace, not add, keeps at most one dashboard fragment in the container. Each call builds a
     * new instance, so the dashboard reloads on every resume or updateData.
     */
    private void getFragment() {
        if (Utility.isNetworkAvailable(DashboardActivity.this)) {
            if (getSupportFragmentManager() != null) {
                DashboardFragment dashboardFragment = DashboardFragment.newInstance();
                getSupportFragmentManager().beginTransaction().replace(R.id.dashboard_fragment, dashboardFragment).commit();
            }
        } else {
            Utility.showDialog(DashboardActivity.this, R.string.internet_connection);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.glossary, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Callback.onOptionsItemSelected_ENTER(item);
        // The result is held so that onOptionsItemSelected_EXIT runs on both paths before
        // returning.
        boolean result;
        switch (item.getItemId()) {
            case R.id.glossary:
                D2CApplication.getInstance().sendUserAction(getString(R.string.smart_glossary_selected, mLabels.getDashboard()));
                showGlossaryFragment();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        Callback.onOptionsItemSelected_EXIT();
        return result;
    }

    private void showGlossaryFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The overlay is added on top of content_container and pushed to the back stack, so Back
        // removes it and shows the dashboard again.
        fragmentTransaction.add(R.id.content_container, GlossaryOverlayFragment.newInstance(false, TAG));
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public String getNavigationItem() {
        return mLabels.getDashboard();
    }

    /**
     * Refreshes the same way onResume does, including the network check.
     */
    @Override
    public void updateData() {
        getFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
    public void onStop() {
        Callback.onStop(this);
        super.onStop();
    }

}
