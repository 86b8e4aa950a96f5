/*
 * Shows the disclaimer inside the shared navigation-drawer layout. On first creation it places a
 * DisclaimerFragment in the fragment container. Each time the activity starts, it sets the app bar
 * title from the label set. Every lifecycle override reports to Callback before calling the
 * superclass, so the report comes before the framework work. updateData is empty, so refresh
 * requests leave this screen unchanged.
 */
package com.lanvavel.swp.d2caccounts.disclaimer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.syletix.apm.common.android.adk.Callback;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.navigationdrawer.BaseNavigationDrawerActivity;
import com.lanvavel.swp.d2caccounts.navigationdrawer.IUpdateActivity;

/**
 * Class representing an activity displaying the disclaimer fragment.
 */
public class DisclaimerActivity extends BaseNavigationDrawerActivity implements IUpdateActivity
{
    /**
     * Creates intent to go to DisclaimerActivity
     * @param context the context of the component containing the intent
     * @return intent used to start the activity
     */
    public static Intent createIntent(Context context)
    {
        return new Intent(context, DisclaimerActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Callback.onCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_drawer);
        // A fragment is added only on first creation. After recreation the fragment manager
        // restores the earlier fragment, and adding another here would put a second copy in the
        // container.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, DisclaimerFragment.newInstance()).commit();
    }

    @Override
    protected void onStart()
    {
        Callback.onStart(this);
        super.onStart();
        // The title is set in onStart, not onCreate, so it is applied again each time the activity
        // becomes visible. mLabels comes from the base class.
        updateAppBarTitle(mLabels.getDisclaimer());
    }

    @Override
    public String getNavigationItem()
    {
        // Returns the same label used for the app bar title.
        return mLabels.getDisclaimer();
    }

    /**
     * Empty: there is no data behind the disclaimer to refresh.
     */
    @Override
    public void updateData()
    {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.obo_menu, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public void onPause()
    {
        Callback.onPause(this);
        super.onPause();
    }

    @Override
    public void onPostCreate(Bundle bundle)
    {
        Callback.onPostCreate(this);
        super.onPostCreate(bundle);
    }

    @Override
    public void onPostResume()
    {
        Callback.onPostResume(this);
        super.onPostResume();
    }

    @Override
    public void onRestart()
    {
        Callback.onRestart(this);
        super.onRestart();
    }

    @Override
    public void onResume()
    {
        Callback.onResume(this);
        super.onResume();
    }

    @Override
    public void onStop()
    {
        Callback.onStop(this);
        super.onStop();
    }
}
