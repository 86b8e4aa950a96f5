package com.lanvavel.swp.d2caccounts.goals;

import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.lanvavel.swp.d2caccounts.AppFlow;
import com.lanvavel.swp.d2caccounts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.Host;

/**
 * Goals of client jdoe, from the drawer. The stand-in values a goal at its funding accounts' market values times their
 * allocation (held-away accounts left out): Retirement = the IRA's $61,545 of $400,000; College Fund = 30% of the
 * individual account ($95,577) plus 40% of the joint one ($27,258).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class GoalsActivityTest {

    @Test
    public void goalShowsProgressThenItsChartSummaryAndFundingTable() {
        GoalsActivity goals = AppFlow.openFromDrawer("Goals", GoalsActivity.class);
        assertTrue(AppFlow.waitForText(goals, "Retirement", "15%", "Current value\n$61,545", "Goal value\n$400,000"));

        goals.findViewById(R.id.llyDetailView).performClick();
        GoalsChartActivity chart = Host.follow(GoalsChartActivity.class);
        assertTrue(AppFlow.waitForText(chart, "Current goal value\n$61,545.00", "Goal value over time",
                "Initial funding\n$60,000.00", "Contributions YTD\n$1,500.00", "Withdrawals YTD\n$1,200.00"));

        GoalsChartActivity table = AppFlow.turnToLandscape(chart);
        assertTrue(AppFlow.waitForText(table, "Value Allocated to Goal", "Jane Doe Traditional IRA", "$61,545.00"));
    }

    @Test
    public void pickingAnotherGoalShowsItsProgress() {
        GoalsActivity goals = AppFlow.openFromDrawer("Goals", GoalsActivity.class);
        AppFlow.waitForText(goals, "Retirement", "15%");

        ((Spinner) goals.findViewById(R.id.accounts_spinner)).setSelection(1);
        assertTrue(AppFlow.waitForText(goals, "College Fund", "33%", "Current value\n$39,576", "Goal value\n$120,000"));
    }
}
