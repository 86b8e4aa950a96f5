/*
 * Activity shell that hosts ContactUsFragment inside the navigation drawer layout and titles the
 * app bar with the contact-us label. Each lifecycle override reports to the Callback hook class
 * before calling super.
 */
package com.lanvavel.swp.d2caccounts.contactus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.navigationdrawer.BaseNavigationDrawerActivity;
import com.lanvavel.swp.d2caccounts.navigationdrawer.IUpdateActivity;

public class ContactUsActivity extends BaseNavigationDrawerActivity implements IUpdateActivity {

    /**
     * Plain explicit intent with no extras; the fragment needs no arguments from it.
     */
    public static Intent createIntent(final Context context) {
        return new Intent(context, ContactUsActivity.class);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        com.syletix.apm.common.android.adk.Callback.onCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_drawer);

        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the existing one, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, ContactUsFragment.newInstance()).commit();
        }
    }

    @Override
    protected void onStart() {
        com.syletix.apm.common.android.adk.Callback.onStart(this);
        super.onStart();
        // Runs on every start, so the title is reset from the labels inherited from the base
        // activity whenever the screen returns to view.
        updateAppBarTitle(mLabels.getContactUs());
    }

    @Override
    public String getNavigationItem() {
        return mLabels.getContactUs();
    }

    /**
     * This screen does no refresh when the update callback fires.
     */
    @Override
    public void updateData() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.obo_menu, menu);
        // Returning true makes the inflated menu appear.
        return true;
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
