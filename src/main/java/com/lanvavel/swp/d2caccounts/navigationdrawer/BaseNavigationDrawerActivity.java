/*
 * Abstract base for screens that share a toolbar, a left navigation drawer that pushes the content
 * sideways as it opens, a progress spinner and an obo user banner. onCreate loads the Labels, then
 * onStart looks up the views by id and wires the toolbar, the banner and the drawer toggle, so
 * each subclass layout must contain those ids. A menu pick arrives in onNavigationItemSelected,
 * which matches the menu text against the label texts, starts the matching screen and then
 * finishes this one unless it is the dashboard or the pick was logout. Subclasses supply
 * getNavigationItem, the label of their own screen, which is used to ignore reselection and to
 * decide whether to finish.
 */
package com.lanvavel.swp.d2caccounts.navigationdrawer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanvavel.swp.d2caccounts.BaseActivity;
import com.lanvavel.swp.d2caccounts.D2CApplication;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.accounts.AccountsActivity;
import com.lanvavel.swp.d2caccounts.caa.CaaSblocActivity;
import com.lanvavel.swp.d2caccounts.charting.MyInvestmentValueOverTimeActivity;
import com.lanvavel.swp.d2caccounts.contactus.ContactUsActivity;
import com.lanvavel.swp.d2caccounts.dashboard.DashboardActivity;
import com.lanvavel.swp.d2caccounts.disclaimer.DisclaimerActivity;
import com.lanvavel.swp.d2caccounts.glossary.GlossaryActivity;
import com.lanvavel.swp.d2caccounts.goals.GoalsActivity;
import com.lanvavel.swp.d2caccounts.hmmii.HmmiActivity;
import com.lanvavel.swp.d2caccounts.investmentperformance.InvestmentPerformanceActivity;
import com.lanvavel.swp.d2caccounts.loading.OboActivity;
import com.lanvavel.swp.d2caccounts.model.Labels;
import com.lanvavel.swp.d2caccounts.netflow.NetFlowsActivity;
import com.lanvavel.swp.d2caccounts.profile.ProfileActivity;
import com.lanvavel.swp.d2caccounts.realizedgainloss.RealizedGainLossActivity;
import com.lanvavel.swp.d2caccounts.transactions.TransactionsActivity;
import com.lanvavel.swp.d2caccounts.utils.ProgressSpinner;
import com.lanvavel.swp.d2caccounts.utils.Utility;

/**
 * Base navigation drawer for all activities
 */
public abstract class BaseNavigationDrawerActivity extends BaseActivity
        implements
        NavigationDrawerFragment.NavigationDrawerCallback {

    /**
     * Protected so subclasses can use the toolbar set up in onStart.
     */
    protected Toolbar toolbar;

    private DrawerLayout mDrawerLayout;
    private View mDrawerView;

    /**
     * The main content view, shifted horizontally as the drawer slides.
     */
    private View content;

    private ActionBarDrawerToggle mDrawerToggle;

    protected TextView titleTextView;
    private TextView txtOboSelectedUser;

    private ProgressSpinner mProgress;

    /**
     * Loaded in onCreate; menu strings and getNavigationItem are compared against these texts, so
     * it must be set before any click or menu handler runs.
     */
    public Labels mLabels;

    public boolean mIsLinked = false;
    public boolean mIsHeldAway = false;

    /**
     * Read from shared preferences in onStart; a non-empty value switches the title and banner
     * clicks to the obo screen.
     */
    private String mOboSelectedUserName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(ContextCompat.getColor(this, R.color.primary));

        mLabels = Utility.getLabels(BaseNavigationDrawerActivity.this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Views are looked up in onStart instead of onCreate, so they are bound again each time
        // the activity starts.
        mProgress = (ProgressSpinner) findViewById(R.id.progress);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        content = findViewById(R.id.content);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        titleTextView = (TextView) findViewById(R.id.app_bar_title);

        txtOboSelectedUser = (TextView) findViewById(R.id.txtOboSelectedUser);
        mOboSelectedUserName = Utility.getSharedPrefStringData(BaseNavigationDrawerActivity.this,
                "key_obo_selected_user_name");
        // With a selected obo user, the banner shows the search icon string followed by the name,
        // and both the title and the banner open the obo screen; otherwise the banner is hidden
        // and the title goes to the dashboard.
        if (!Utility.isValueNullOrEmpty(mOboSelectedUserName)) {
            txtOboSelectedUser.setVisibility(View.VISIBLE);
            txtOboSelectedUser.setText(Utility.getResourceString(this, R.string.search_icon) + mOboSelectedUserName);
            titleTextView.setOnClickListener(onCloseClickListener);
            txtOboSelectedUser.setOnClickListener(onCloseClickListener);
        } else {
            txtOboSelectedUser.setVisibility(View.GONE);
            titleTextView.setOnClickListener(onTitleClickListener);
        }

        toolbar.setNavigationIcon(R.drawable.ic_nav_drawer);
        toolbar.setNavigationOnClickListener(navigationOnClickListener);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.primary));

        // The title is shown through titleTextView, so the action bar's own title is turned off.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // A transparent scrim leaves the content undimmed while it is pushed aside.
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);

        // onStart runs on every return to the foreground, so the previous toggle is removed first;
        // otherwise slide listeners would pile up on the same layout.
        if (mDrawerToggle != null) {
            mDrawerLayout.removeDrawerListener(mDrawerToggle);
        }
        // Drawer Toggle Object Made
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.empty,
                R.string.empty) {

            // The content moves by drawer width times slide offset: a 300px drawer at offset 0.5
            // shifts it 150px, and the drawer is brought to the front so the content does not
            // cover it.
            @Override public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

                mDrawerView = drawerView;
                content.setTranslationX(mDrawerView.getWidth() * slideOffset);
                mDrawerLayout.bringChildToFront(mDrawerView);
                mDrawerLayout.requestLayout();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
    }

    private final View.OnClickListener navigationOnClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {

            //checking drawer is open closing it and viceversa
            if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                mDrawerLayout.closeDrawers();
            } else {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        }
    };

    private final View.OnClickListener onTitleClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            // On any screen but the dashboard, resets the drawer fragment's static selection to
            // the dashboard and finishes this activity; on the dashboard the click does nothing.
            if (!getNavigationItem().equals(mLabels.getDashboard())) {
                //clearing selected item and it will go to dashboard if they clicked on title
                NavigationDrawerFragment.previousSelectedGroup = 0;
                NavigationDrawerFragment.selectedItem = mLabels.getDashboard();
                finish();
            }
        }
    };

    private final View.OnClickListener onCloseClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            goToObo();
        }
    };

    /**
     * update title name
     */
    protected void updateAppBarTitle(String titleName) {
        titleTextView.setText(titleName);
    }

    /**
     * Must return this screen's label text, non-null, since it is compared with equals against the
     * menu strings and the dashboard label.
     */
    public abstract String getNavigationItem();

    /**
     * Called by the drawer fragment when a menu entry is tapped; the drawer is always closed
     * first.
     */
    @Override public void onNavigationItemSelected(String menu) {
        try {
            //closing drawers after tapping on menu
            mDrawerLayout.closeDrawers();

            // Tapping the current screen's own entry only closes the drawer.
            if (!menu.equals(getNavigationItem())) {

                //logging selected option event
                D2CApplication.getInstance().sendUserAction(getString(R.string.menu_option_selected, menu));

                // logout or not
                boolean isLogOut = false;

                // Labels are tried in order and the first equal one wins; a text matching none
                // starts nothing but still reaches the finish check below.
                if (menu.equals(mLabels.getDashboard())) {
                    //navigating to dashboard screen
                    startActivity(DashboardActivity.createIntent(this));
                } else if (menu.equals(mLabels.getHMMoneyisInvested())) {
                    //navigating to hmii screen
                    startActivity(HmmiActivity.createIntent(this, D2CApplication.SELECTED_ACCOUNT));
                } else if (menu.equals(mLabels.getCharting())) {
                    //navigating to charting screen
                    startActivity(MyInvestmentValueOverTimeActivity.createIntent(this, D2CApplication.SELECTED_ACCOUNT));
                } else if (menu.equals(mLabels.getNetFlows())) {
                    //navigating to net flows screen
                    startActivity(NetFlowsActivity.createIntent(this));
                } else if (menu.equals(mLabels.getInvestmentPerformance())) {
                    //navigating to investement performance screen
                    startActivity(InvestmentPerformanceActivity.createIntent(this));
                } else if (menu.equals(mLabels.getTransactions())) {
                    //navigating to transactions screen
                    startActivity(TransactionsActivity.createIntent(this));
                } else if (menu.equals(mLabels.getMyInvestments())) {
                    //navigating to myinvestments/accounts screen
                    startActivity(AccountsActivity.createIntent(this, D2CApplication.SELECTED_ACCOUNT));
                } else if (menu.equals(mLabels.getCashAccessAccounts())) {
                    //navigating to caa/sbloc screen
                    startActivity(CaaSblocActivity.createIntent(this));
                } else if (menu.equals(mLabels.getRealizedGainLoss())) {
                    //navigating to realized gain loss screen
                    startActivity(RealizedGainLossActivity.createIntent(this));
                } else if (menu.equals(mLabels.getGoals())) {
                    //navigating to goals screen
                    startActivity(GoalsActivity.createIntent(this));
                } else if (menu.equals(mLabels.getGlossaryofTerms())) {
                    //navigating to glossary screen
                    startActivity(GlossaryActivity.createIntent(this));
                } else if (menu.equals(mLabels.getDisclaimer())) {
                    //navigating to disclaimer screen
                    startActivity(DisclaimerActivity.createIntent(this));
                } else if (menu.equals(mLabels.getContactUs())) {
                    //navigating to contactus screen
                    startActivity(ContactUsActivity.createIntent(this));
                } else if (menu.equals(mLabels.getProfile())) {
                    //navigating to profile screen
                    startActivity(ProfileActivity.createIntent(this));
                } else if (menu.equals(mLabels.getLogout())) {
                    //navigating to login screen
                    isLogOut = true;
                    Utility.navigateToLogin(this);
                }

                // Screens other than the dashboard finish after navigating, so from Transactions
                // choosing Goals leaves Goals on top with Transactions gone, while from Dashboard
                // the dashboard stays; logout skips finishing.
                if (!isLogOut && !getNavigationItem().equals(mLabels.getDashboard())) {
                    finish();
                }
            }
        } catch (NullPointerException npe) {
            // Errors during navigation are only logged and the drawer stays closed.
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * asks for confirmation and navigates to obo screen
     */
    public void navigateToOboActivity() {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(BaseNavigationDrawerActivity.this);
            alertDialog.setTitle(R.string.app_name);
            alertDialog.setMessage(R.string.obo_alert_message);
            alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    goToObo();
                }
            });

            alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            final AlertDialog dialog = alertDialog.create();
            // The back key and touches outside cannot dismiss it, so the user must choose one of
            // the two buttons.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            // Runs after the dialog is shown.
            Utility.vibrateWhenAda(BaseNavigationDrawerActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void goToObo() {
        Intent intent = OboActivity.createIntent(BaseNavigationDrawerActivity.this);
        // The obo screen starts in a fresh task and all activities in the current task, this one
        // included, are cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Shows or hides the status bar by toggling fullscreen mode.
     */
    public void isStatusBar(boolean isStatus) {
        // true clears the fullscreen flag so the status bar shows; false adds it to hide the
        // status bar.
        if (isStatus) {
            this.getWindow()
                    .clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            this.getWindow()
                    .addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * closes the navigation drawer
     */
    public void closeDrawerIfOpen() {
        // Null before the first onStart, so the check makes this safe to call early.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawers();
        }
    }

    /**
     * Both flags give "linked & held-away shown", one flag gives that label alone, and neither
     * shows no toast.
     */
    public void showToastForLinkedAndHeldAway(boolean isLinked, boolean isHeldaway) {

        if (isLinked && isHeldaway) {
            Utility.showToastMessage(BaseNavigationDrawerActivity.this, mLabels
                    .getLinkedAccountsLabel() + " & " + mLabels.getHeldAwayAccountLabel() + " "
                            + Utility.getResourceString(BaseNavigationDrawerActivity.this, R.string.shown));
        } else if (isLinked) {
            Utility.showToastMessage(BaseNavigationDrawerActivity.this, mLabels
                    .getLinkedAccountsLabel() + " " + Utility.getResourceString(BaseNavigationDrawerActivity.this,
                    R.string.shown));
        } else if (isHeldaway) {
            Utility.showToastMessage(BaseNavigationDrawerActivity.this, mLabels
                    .getHeldAwayAccountLabel() + " "
                    + Utility.getResourceString(BaseNavigationDrawerActivity.this, R.string.shown));
        }
    }

    public void updateProgress(boolean isProgress) {
        // Null before onStart, in which case the call is ignored.
        if (mProgress != null) {
            if (isProgress) {
                mProgress.setVisibility(View.VISIBLE);
            } else {
                mProgress.setVisibility(View.GONE);
            }
        }
    }
}
