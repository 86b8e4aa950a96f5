/*
 * Shows the user profile inside the navigation drawer by hosting a ProfileFragment in the drawer
 * layout's fragment container. onCreate adds the fragment only on a fresh start, and onStart sets
 * the app bar title to the profile label that getNavigationItem also returns. onCreateOptionsMenu
 * inflates an options menu. Each lifecycle override calls the external Callback hook before the
 * superclass method.
 */
package com.lanvavel.swp.d2caccounts.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.navigationdrawer.BaseNavigationDrawerActivity;
import com.lanvavel.swp.d2caccounts.navigationdrawer.IUpdateActivity;

/**
 * User profile screen.
 *
 */
public class ProfileActivity extends BaseNavigationDrawerActivity implements IUpdateActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, ProfileActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        com.syletix.apm.common.android.adk.Callback.onCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_drawer);

        // When the activity is recreated, the fragment manager restores the existing fragment
        // itself; adding another here would stack a second ProfileFragment in the same container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, ProfileFragment.newInstance()).commit();
        }
    }

    @Override
    protected void onStart() {
        com.syletix.apm.common.android.adk.Callback.onStart(this);
        super.onStart();
        updateAppBarTitle(mLabels.getProfile());
    }

    @Override
    public String getNavigationItem() {
        return mLabels.getProfile();
    }

    @Override
    public void updateData() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.obo_menu, menu);

        // Returning true lets the inflated menu be shown; returning false would hide it.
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
