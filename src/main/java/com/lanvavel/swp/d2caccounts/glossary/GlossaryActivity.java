/*
 * Shows the glossary list inside the shared navigation-drawer layout by placing a GlossaryFragment
 * in the fragment container on first creation. Each time the activity starts, it sets the app bar
 * title to the glossary label. Every lifecycle override reports to Callback before the superclass
 * call. updateData is empty, so refresh requests change nothing here.
 */
package com.lanvavel.swp.d2caccounts.glossary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syletix.apm.common.android.adk.Callback;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.navigationdrawer.BaseNavigationDrawerActivity;
import com.lanvavel.swp.d2caccounts.navigationdrawer.IUpdateActivity;

/**
 * Class representing an activity for the glossary fragment
 */
public class GlossaryActivity extends BaseNavigationDrawerActivity  implements IUpdateActivity
{
    /**
     * Creates intent to go to GlossaryActivity
     * @param context the context of the component containing the intent
     * @return intent used to start the activity
     */
    public static Intent createIntent(Context context)
    {
        return new Intent(context, GlossaryActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Callback.onCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_drawer);
		// The fragment is added only when there is no saved state, because after recreation the
		// fragment manager restores the existing one. Adding it again would stack a duplicate
		// list.
		if (savedInstanceState == null)
		{
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, GlossaryFragment.newInstance()).commit();
		}
    }

    @Override
    protected void onStart()
    {
        Callback.onStart(this);
        super.onStart();
        // Set on every start, so the title is restored after returning from another screen.
        updateAppBarTitle(mLabels.getGlossaryofTerms());
    }

    @Override
    public String getNavigationItem()
    {
        // Matches the title label shown in the app bar.
        return mLabels.getGlossaryofTerms();
    }

    /**
     * Empty: the glossary content is loaded by the fragment, not refreshed here.
     */
    @Override
    public void updateData()
    {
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
