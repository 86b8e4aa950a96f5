/*
 * Drives a logged-in client's dashboard to three screens and checks each one's app bar title. The
 * disclaimer is reached by tapping its drawer item, and its body must equal the app's
 * disclaimer_text resource. Net flows and realized gain/loss are reached by calling the
 * dashboard's item-selection handler directly with their labels, and their titles are checked
 * against fixed strings.
 */
package com.lanvavel.swp.d2caccounts.disclaimer;

import static com.lanvavel.swp.d2caccounts.AppFlow.text;
import static org.junit.Assert.assertEquals;

import com.lanvavel.swp.d2caccounts.AppFlow;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.dashboard.DashboardActivity;
import com.lanvavel.swp.d2caccounts.model.Labels;
import com.lanvavel.swp.d2caccounts.netflow.NetFlowsActivity;
import com.lanvavel.swp.d2caccounts.realizedgainloss.RealizedGainLossActivity;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;

/** Disclaimer from the drawer's Library; net flows and realized gain/loss, which the drawer routes by label but never lists. */
@RunWith(RobolectricTestRunner.class)
public class DisclaimerTest {

    @Test
    public void disclaimerNetFlowsAndRealizedGainLossScreens() {
        DashboardActivity dashboard = AppFlow.loginAsClient();
        // Labels are read once from the dashboard. The same object supplies both the drawer text
        // to tap and the expected title, so the check holds whatever wording the labels carry.
        Labels labels = Utility.getLabels(dashboard);
        AppFlow.tapDrawerItem(dashboard, labels.getDisclaimer());
        DisclaimerActivity disclaimer = Host.follow(DisclaimerActivity.class);
        assertEquals(labels.getDisclaimer(), text(disclaimer, R.id.app_bar_title));
        // The expected body is read from the application's resources, so this check follows any
        // change to that string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.disclaimer_text), text(disclaimer, R.id.disclaimer_text));

        // Calls the handler with the label instead of tapping a view; Host.follow then picks up
        // the activity that the call started.
        dashboard.onNavigationItemSelected(labels.getNetFlows());
        assertEquals("Net Flows", text(Host.follow(NetFlowsActivity.class), R.id.app_bar_title));
        dashboard.onNavigationItemSelected(labels.getRealizedGainLoss());
        assertEquals("Realized Gain/Loss", text(Host.follow(RealizedGainLossActivity.class), R.id.app_bar_title));
    }
}
