package com.lanvavel.swp.d2caccounts.charting;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.lanvavel.swp.d2caccounts.AppFlow;
import com.lanvavel.swp.d2caccounts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

/** Investments Over Time: monthly market value and cost computed by the stand-in from data.json. */
@RunWith(RobolectricTestRunner.class)
public class MyInvestmentValueOverTimeActivityTest {

    private static final String LABEL = "Investments Over Time";

    @Test
    public void popOverShowsMarketValueAndCostOfTheTappedMonth() {
        MyInvestmentValueOverTimeActivity screen = AppFlow.openFromDrawer(LABEL, MyInvestmentValueOverTimeActivity.class);
        // This month sits at the right edge: jdoe's market value high up, the lower cost further down.
        assertEquals("$184,380.00", popOver(screen, 1, R.id.chart_pop_over_market_value));
        assertEquals("$162,500.00", popOver(screen, screen.findViewById(R.id.hmv_chart).getHeight() - 21,
                R.id.chart_pop_over_cost_value));
    }

    @Test
    public void fewerThanThreeMonthsShowNoData() {
        // nkim's only account was opened last month: two monthly points.
        AppFlow.tapDrawerItem(AppFlow.loginAs("nkim", "Opal4!", "DEV-NKIM-PHONE"), LABEL);
        MyInvestmentValueOverTimeActivity screen = Host.follow(MyInvestmentValueOverTimeActivity.class);
        AppFlow.assertShows(screen, "Nora Kim Individual", "$5,306.00", "No data found.");
    }

    /** Taps the chart's right edge at this height until the pop-over shows the field (the data may be loading). */
    private static String popOver(MyInvestmentValueOverTimeActivity screen, float y, int field) {
        View chart = screen.findViewById(R.id.hmv_chart);
        Host.waitFor(() -> {
            AppFlow.tap(chart, chart.getWidth() - 1, y);
            return screen.findViewById(field).isShown();
        });
        return ((TextView) screen.findViewById(field)).getText().toString();
    }
}
