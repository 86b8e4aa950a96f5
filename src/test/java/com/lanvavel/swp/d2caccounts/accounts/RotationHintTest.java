/*
 * Logs the client in and opens My Investments twice from the drawer. The rotation hint view must
 * show on the first opening, be removed from the view tree when tapped, and be absent on the
 * second opening.
 */
package com.lanvavel.swp.d2caccounts.accounts;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanvavel.swp.d2caccounts.AppFlow;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.dashboard.DashboardActivity;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

/** The rotation hint over My Investments: shown on the first visit, a tap closes it, later visits go without it. */
@RunWith(RobolectricTestRunner.class)
public class RotationHintTest {

    @Test
    public void hintShowsOnlyOnTheFirstVisit() {
        DashboardActivity dashboard = AppFlow.loginAsClient();
        // The label is read from the app's labels, so the tap matches whatever text the drawer
        // shows.
        String myInvestments = Utility.getLabels(dashboard).getMyInvestments();
        AppFlow.tapDrawerItem(dashboard, myInvestments);
        final AccountsActivity first = Host.follow(AccountsActivity.class);
        assertTrue(Host.waitFor(() -> first.findViewById(R.id.rotation_hint_root).isShown()));
        first.findViewById(R.id.rotation_hint_root).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The hint is not merely hidden: after the tap and a looper idle it is gone from the view
        // tree.
        assertNull(first.findViewById(R.id.rotation_hint_root));

        AppFlow.tapDrawerItem(dashboard, myInvestments);
        final AccountsActivity again = Host.follow(AccountsActivity.class);
        // Waits for the content fragment first, so the hint's absence is not read from a screen
        // still being built.
        assertTrue(Host.waitFor(() -> again.getSupportFragmentManager().findFragmentById(R.id.accounts_content_frame) != null));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(again.findViewById(R.id.rotation_hint_root));
    }
}
