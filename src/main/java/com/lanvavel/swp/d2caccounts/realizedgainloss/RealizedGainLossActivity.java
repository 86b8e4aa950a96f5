/*
 * Provides a navigation-drawer screen that only inflates its layout and sets its app-bar title and
 * drawer item from the mLabels text that BaseNavigationDrawerActivity provides. Each lifecycle
 * override calls the matching Callback hook first and then delegates to super.
 */
package com.lanvavel.swp.d2caccounts.realizedgainloss;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syletix.apm.common.android.adk.Callback;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.navigationdrawer.BaseNavigationDrawerActivity;
import com.lanvavel.swp.d2caccounts.navigationdrawer.IUpdateActivity;

public class RealizedGainLossActivity extends BaseNavigationDrawerActivity implements IUpdateActivity {

    /**
     * Callers build the launch intent here instead of naming the class themselves.
     */
    public static Intent createIntent(final Context context) {
        return new Intent(context, RealizedGainLossActivity.class);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Callback.onCreate runs before super.onCreate, and so before any setup the base drawer
        // activity does.
        Callback.onCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realized_gain_loss);
    }

    @Override
    protected void onStart() {
        Callback.onStart(this);
        super.onStart();
        // The title is set in onStart, so it is applied again each time the screen becomes
        // visible, not only on creation.
        updateAppBarTitle(mLabels.getRealizedGainLoss());
    }

    @Override
    public String getNavigationItem() {
        // This returns the same label used for the app-bar title, so the drawer item and the title
        // text always match.
        return mLabels.getRealizedGainLoss();
    }

    @Override
    public void updateData() {

    }

    @Override
    public void onPause() {
        Callback.onPause(this);
        super.onPause();
    }

    @Override
    public void onPostCreate(final Bundle bundle) {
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
