/*
 * Shows the net-flows screen inside the shared navigation drawer. createIntent builds the launch
 * intent, onCreate inflates the layout, and onStart sets the app bar title from the same label
 * that getNavigationItem reports. Every lifecycle override calls the external Callback hook first
 * and then the superclass method, so the hook sees each event before the base drawer activity
 * handles it.
 */
package com.lanvavel.swp.d2caccounts.netflow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.navigationdrawer.BaseNavigationDrawerActivity;
import com.lanvavel.swp.d2caccounts.navigationdrawer.IUpdateActivity;

/**
 * Display net flows.
 *
 */
public class NetFlowsActivity extends BaseNavigationDrawerActivity implements IUpdateActivity {

    /**
     * Carries no extras, so the screen takes no arguments from its caller.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, NetFlowsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        com.syletix.apm.common.android.adk.Callback.onCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_flows);
    }

    @Override
    protected void onStart() {
        com.syletix.apm.common.android.adk.Callback.onStart(this);
        super.onStart();
        // Set in onStart rather than onCreate so the title is applied again each time the screen
        // becomes visible; mLabels comes from the base class.
        updateAppBarTitle(mLabels.getNetFlows());
    }

    @Override
    public String getNavigationItem() {
        // Returns the same label used for the app bar title, which keeps the drawer entry and the
        // title in step.
        return mLabels.getNetFlows();
    }

    @Override
    public void updateData() {

    }

    @Override
    public void onPause() {
        com.syletix.apm.common.android.adk.Callback.onPause(this);
        super.onPause();
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        com.syletix.apm.common.android.adk.Callback.onPostCreate(this);
        super.onPostCreate(bundle);
    }

    @Override
    public void onPostResume() {
        com.syletix.apm.common.android.adk.Callback.onPostResume(this);
        super.onPostResume();
    }

    @Override
    public void onRestart() {
        com.syletix.apm.common.android.adk.Callback.onRestart(this);
        super.onRestart();
    }

    @Override
    public void onResume() {
        com.syletix.apm.common.android.adk.Callback.onResume(this);
        super.onResume();
    }

    @Override
    public void onStop() {
        com.syletix.apm.common.android.adk.Callback.onStop(this);
        super.onStop();
    }
}
