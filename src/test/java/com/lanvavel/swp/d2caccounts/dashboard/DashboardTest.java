/*
 * Checks the dashboard after a client logs in: the totals, account names, a donut chart stepped
 * through with previous and next, and a pager of cards. It also checks where the SBLOC card and an
 * account row lead, with started screens read off the application's queue through nextScreen.
 * Pull-to-refresh is triggered by calling the layout's own listener after a preference changes.
 * The electronic statements answer is shown to be stored by the server, because a second login
 * does not ask again. A step-up user lands on the profile after the dashboard.
 */
package com.lanvavel.swp.d2caccounts.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavel.swp.d2caccounts.AppFlow;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.accounts.AccountsActivity;
import com.lanvavel.swp.d2caccounts.arcotlogin.ArcotLoginActivity;
import com.lanvavel.swp.d2caccounts.arcotlogin.AuthorizationActivity;
import com.lanvavel.swp.d2caccounts.caa.CaaSblocActivity;
import com.lanvavel.swp.d2caccounts.hmmii.piechart.PieChartView;
import com.lanvavel.swp.d2caccounts.loading.LoadingActivity;
import com.lanvavel.swp.d2caccounts.model.Account;
import com.lanvavel.swp.d2caccounts.profile.ProfileActivity;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import backend.Backend;
import host.Host;

/** The dashboard after a client's login: the stand-in's totals for the data file, the cards and where they lead. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void showsTheTotalsAccountsAndCardsAndOpensTheirScreens() {
        final DashboardActivity dashboard = AppFlow.loginAsClient();
        final ViewGroup cardDots = dashboard.findViewById(R.id.caa_sbloc_viewPagerCircle);
        final View screen = dashboard.findViewById(R.id.dashboard_fragment);
        AppFlow.assertShows(dashboard, "Jane Doe Individual", "Jane Doe Traditional IRA", "Doe Family Joint",
                "Required Minimum Distribution", "IRA Contributions", "Jane Cash Access Checking", "$21,880");
        // three cards: two cash access accounts and the SBLOC line; four asset classes behind previous/next
        assertTrue(Host.waitFor(() -> cardDots.getChildCount() == 3 && dashboard.findViewById(R.id.dashboard_pie_chart_next_button).isShown()));
        // own and linked accounts (held-away ones are hidden by default): 95,577 + 61,545 + 27,258
        assertTrue(AppFlow.shownText(screen).startsWith("$184,380\n$21,880\n13%\n"));
        assertFalse(dashboard.findViewById(R.id.dashboard_hmv_chart_no_data_label).isShown());
        PieChartView donut = dashboard.findViewById(R.id.dashboard_pie_chart_view);
        // donutCentre gives the label and share in the centre of the donut. Next moves from
        // EQUITIES to FIXED INCOME, and previous returns to EQUITIES.
        assertEquals(Arrays.asList("EQUITIES", "59.57%"), AppFlow.donutCentre(donut));
        dashboard.findViewById(R.id.dashboard_pie_chart_next_button).performClick();
        assertEquals(Arrays.asList("FIXED INCOME", "25.18%"), AppFlow.donutCentre(donut));
        dashboard.findViewById(R.id.dashboard_pie_chart_previous_button).performClick();
        assertEquals(Arrays.asList("EQUITIES", "59.57%"), AppFlow.donutCentre(donut));

        // the third card is the SBLOC line: its dot brings it in front, a tap opens the CAA/SBLOC screen for it
        cardDots.getChildAt(2).performClick();
        final ViewPager cards = dashboard.findViewById(R.id.caa_sbloc_viewPager);
        assertTrue(Host.waitFor(() -> AppFlow.shownText(cards).contains("Securities Backed Line of Credit")));
        View sbloc = null;
        // The ViewPager holds several pages as children in no fixed order, so the loop picks the
        // child whose text names the SBLOC line. If none matches, sbloc stays null and the click
        // below throws.
        for (int i = 0; i < cards.getChildCount(); i++) {
            sbloc = AppFlow.shownText(cards.getChildAt(i)).contains("Securities Backed Line of Credit") ? cards.getChildAt(i) : sbloc;
        }
        assertTrue(AppFlow.shownText(sbloc).contains("$50,000"));
        sbloc.performClick();
        // The next screen is read from the started-activity queue rather than followed. The chosen
        // account reaches the CAA/SBLOC screen through its static field, not the intent.
        assertEquals(CaaSblocActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals("SBL-700-301", CaaSblocActivity.mSelectedCaaSblocAccount);

        ViewGroup accounts = dashboard.findViewById(R.id.dashboard_child_fragment_container);
        // Child 1 is the second account row, and it opens AccountsActivity with account
        // 100-200-302 passed as the ARG_ACCOUNT parcelable.
        accounts.getChildAt(1).performClick();
        Intent investments = nextScreen();
        assertEquals(AccountsActivity.class.getName(), investments.getComponent().getClassName());
        assertEquals("100-200-302", ((Account) investments.getParcelableExtra("ARG_ACCOUNT")).getAccountNumber());
    }

    @Test
    public void pullToRefreshShowsTheNewCards() throws Exception {
        final DashboardActivity dashboard = AppFlow.loginAsClient();
        final ViewGroup cardDots = dashboard.findViewById(R.id.caa_sbloc_viewPagerCircle);
        assertTrue(Host.waitFor(() -> cardDots.getChildCount() == 3));
        // linked accounts hidden: the joint account's cash access card goes
        Utility.setSharedPrefBooleanData(dashboard, "key_linked", false);
        refresh(dashboard);
        assertTrue(Host.waitFor(() -> cardDots.getChildCount() == 2));
        ViewPager cards = dashboard.findViewById(R.id.caa_sbloc_viewPager);
        // The adapter count confirms that the pages, not just the dots, dropped to two.
        assertEquals(2, cards.getAdapter().getCount());
        assertFalse(AppFlow.shownText(cards).contains("Doe Family Cash Access"));
    }

    @Test
    public void electronicStatementsPopupAnswerIsPosted() {
        DashboardActivity dashboard = AppFlow.loginAsClient();
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_yes).isShown()));
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.txt_yes).performClick();
        assertFalse(popup.isShowing());
        // the answer goes out on the app's serial background executor: wait for it before logging out
        final boolean[] sent = {false};
        // SERIAL_EXECUTOR runs tasks one at a time in the order they were submitted, so this
        // marker runs only after the answer task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> sent[0] = true);
        assertTrue(Host.waitFor(() -> sent[0]));

        // the server took the answer: the next login asks no more
        dashboard.findViewById(R.id.txtLogout).performClick();
        AppFlow.typeAndLogIn(Host.follow(ArcotLoginActivity.class), AppFlow.CLIENT, AppFlow.CLIENT_PASSWORD);
        Host.follow(LoadingActivity.class);
        final DashboardActivity again = Host.follow(DashboardActivity.class);
        AppFlow.assertShows(again, "$184,380");
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // Every dialog shown across both logins is either the first popup or has no txt_yes,
            // so the popup was not shown again.
            assertTrue(shown == popup || shown.findViewById(R.id.txt_yes) == null);
        }
    }

    @Test
    public void consentGivenOnTheDesktopOpensTheProfile() {
        AuthorizationActivity auth = AppFlow.stepUp();
        auth.findViewById(R.id.btnSendOtpToEmail).performClick();
        assertTrue(Host.waitFor(() -> "A new code has been sent by email".equals(ShadowToast.getTextOfLatestToast())));
        AppFlow.enterCode(auth, Backend.lastOtp(AppFlow.STEP_UP_USER));
        assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // no PIN
        Host.follow(LoadingActivity.class);
        assertNotNull(Host.follow(DashboardActivity.class));
        // The profile opens after the dashboard, and its title is checked to confirm the right
        // screen.
        ProfileActivity profile = Host.follow(ProfileActivity.class);
        assertEquals("Profile", ((TextView) profile.findViewById(R.id.app_bar_title)).getText().toString());
    }

    private static Intent nextScreen() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Pulls the dashboard down: the app's own refresh listener runs. */
    private static void refresh(DashboardActivity dashboard) throws Exception {
        // Reads the private mListener field of the support library's SwipeRefreshLayout by
        // reflection, so this depends on that field keeping its name. Calling onRefresh directly
        // skips the pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(dashboard.findViewById(R.id.swipeRefreshLayout))).onRefresh();
    }
}
