/*
 * Checks the client dashboard's navigation drawer. The first test taps each listed item in turn
 * and reads the activity each tap starts from Robolectric's record of started intents. It then
 * opens the footer's Profile and Contact Us screens, compares their titles, and logs out. The
 * second test toggles the linked and held-away account preferences from the drawer and checks the
 * dashboard total after each toggle. That includes the disclaimer dialog shown on the first
 * held-away toggle.
 */
package com.lanvavel.swp.d2caccounts.navigationdrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.lanvavel.swp.d2caccounts.AppFlow;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.accounts.AccountsActivity;
import com.lanvavel.swp.d2caccounts.arcotlogin.ArcotLoginActivity;
import com.lanvavel.swp.d2caccounts.caa.CaaSblocActivity;
import com.lanvavel.swp.d2caccounts.charting.MyInvestmentValueOverTimeActivity;
import com.lanvavel.swp.d2caccounts.contactus.ContactUsActivity;
import com.lanvavel.swp.d2caccounts.dashboard.DashboardActivity;
import com.lanvavel.swp.d2caccounts.disclaimer.DisclaimerActivity;
import com.lanvavel.swp.d2caccounts.glossary.GlossaryActivity;
import com.lanvavel.swp.d2caccounts.goals.GoalsActivity;
import com.lanvavel.swp.d2caccounts.hmmii.HmmiActivity;
import com.lanvavel.swp.d2caccounts.investmentperformance.InvestmentPerformanceActivity;
import com.lanvavel.swp.d2caccounts.profile.ProfileActivity;
import com.lanvavel.swp.d2caccounts.transactions.TransactionsActivity;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import host.Host;

/** The navigation drawer on the dashboard: its items, the account preferences and logout. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {

    @Test
    public void everyItemOpensItsScreenAndLogoutEndsTheSession() {
        DashboardActivity dashboard = AppFlow.loginAsClient();
        // LinkedHashMap keeps insertion order, so items are tapped in this order, and a failure
        // message names the label that opened the wrong screen.
        Map<String, Class<? extends Activity>> items = new LinkedHashMap<>();
        items.put("How My Money Is Invested", HmmiActivity.class);
        items.put("Investments Over Time", MyInvestmentValueOverTimeActivity.class);
        items.put("Investment Performance", InvestmentPerformanceActivity.class);
        items.put("Transactions", TransactionsActivity.class);
        items.put("My Investments", AccountsActivity.class);
        items.put("Cash Access Accounts", CaaSblocActivity.class);
        items.put("Goals", GoalsActivity.class);
        items.put("Glossary of Terms", GlossaryActivity.class);
        items.put("Disclaimer", DisclaimerActivity.class);
        for (Map.Entry<String, Class<? extends Activity>> item : items.entrySet()) {
            AppFlow.tapDrawerItem(dashboard, item.getKey());
            // nextScreen takes the next recorded intent off the queue, so each tap must start
            // exactly one activity for later comparisons to line up.
            assertEquals(item.getKey(), item.getValue().getName(), nextScreen());
        }
        // Footer screens are checked by their app bar titles, read after Host.follow.
        assertEquals("Profile", tapFooter(dashboard, R.id.txtProfile, ProfileActivity.class));
        assertEquals("Contact Us", tapFooter(dashboard, R.id.txtContactUs, ContactUsActivity.class));

        // Logout opens no screen whose title should be read, so null skips the lookup.
        tapFooter(dashboard, R.id.txtLogout, null);
        assertNotNull(Host.follow(ArcotLoginActivity.class));
        // Logout must leave the stored session token empty.
        assertEquals("", Utility.getSharedPrefStringData(dashboard, "key_smtoken"));
    }

    @Test
    public void linkedAndHeldAwayPreferencesChangeTheTotals() {
        final DashboardActivity dashboard = AppFlow.loginAsClient();
        // own 95,577 + 61,545, linked 27,258, held away 50,934
        AppFlow.assertShows(dashboard, "$184,380");
        // Turning linked accounts off drops the linked 27,258: 184,380 − 27,258 = 157,122.
        AppFlow.tapDrawerItem(dashboard, "Linked Accounts");
        AppFlow.assertShows(dashboard, "$157,122");

        // the first held-away toggle asks to agree to the disclaimer
        AppFlow.tapDrawerItem(dashboard, "Held Away Accounts");
        // The dialog is kept so the later toggle can be checked against this same instance.
        final Dialog disclaimer = ShadowDialog.getLatestDialog();
        assertTrue(Host.waitFor(() -> AppFlow.shownText(disclaimer.getWindow().getDecorView())
                .contains("Held-away accounts are held at other institutions.\n")));
        disclaimer.findViewById(R.id.txt_agree).performClick();
        // Agreeing adds the held-away 50,934: 157,122 + 50,934 = 208,056.
        AppFlow.assertShows(dashboard, "$208,056");

        // later toggles apply at once
        AppFlow.tapDrawerItem(dashboard, "Held Away Accounts");
        // No new dialog appears: the latest dialog is still the one agreed to.
        assertSame(disclaimer, ShadowDialog.getLatestDialog());
        // Turning held-away off again returns to the total of own accounts only.
        AppFlow.assertShows(dashboard, "$157,122");
    }

    /** Taps a drawer footer item; returns the title of the screen it opens (null for none). */
    private static String tapFooter(DashboardActivity dashboard, int item, Class<? extends Activity> screen) {
        dashboard.findViewById(item).performClick();
        // A null screen class returns null without following any activity.
        return screen == null ? null
                : ((TextView) Host.follow(screen).findViewById(R.id.app_bar_title)).getText().toString();
    }

    private static String nextScreen() {
        // Reads the class name from the component of the next intent Robolectric recorded.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }
}
