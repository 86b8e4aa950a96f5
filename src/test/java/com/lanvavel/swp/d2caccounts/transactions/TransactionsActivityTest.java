/*
 * Drives the transactions screen opened from the navigation drawer and checks the texts it shows
 * as its account, type and date spinners and its search box change. The first test checks the
 * default selection (first account, all types, last seven days) in portrait, then again after
 * turning to landscape, where the rows come with column headings such as Description and Units /
 * Price. The second test runs on a taller screen. It widens the date range, filters by one type,
 * clears the filter, searches, and switches the account, checking the shown texts after each step.
 */
package com.lanvavel.swp.d2caccounts.transactions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SearchView;
import android.widget.Spinner;

import com.lanvavel.swp.d2caccounts.AppFlow;
import com.lanvavel.swp.d2caccounts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import host.Host;

/** Transactions for jdoe's accounts, as the stand-in filters them from data.json by account, type and dates. */
@RunWith(RobolectricTestRunner.class)
public class TransactionsActivityTest {

    private static TransactionsActivity open() {
        return AppFlow.openFromDrawer("Transactions", TransactionsActivity.class);
    }

    /**
     * Selects a spinner entry by position, so the tests depend on the order of each spinner's
     * entries rather than on their labels.
     */
    private static void select(TransactionsActivity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
    }

    @Test
    public void showsLastWeekOfTheFirstAccountAsListThenTable() {
        TransactionsActivity screen = open();
        // Computed from the current date at run time, in the month/day/year pattern the screen is
        // expected to show.
        String threeDaysAgo = LocalDate.now().minusDays(3).format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        AppFlow.assertShows(screen, "Jane Doe Individual", "$95,577.00", "All Types", "Last 7 Days",
                "Buy-Purchase", "Bought 10 AAPL", "-$1,902.50", threeDaysAgo);
        screen = AppFlow.turnToLandscape(screen);
        AppFlow.assertShows(screen, "Description", "Units / Price", "Bought 10 AAPL", threeDaysAgo, "10.00 @ $190.25", "-$1,902.50");
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void filtersSearchAndAccountChangeTheRows() {
        TransactionsActivity screen = open();
        AppFlow.assertShows(screen, "All Types", "Bought 10 AAPL");
        // Position 2 of the date spinner is the entry shown as Last 30 Days, as the next assertion
        // checks.
        select(screen, R.id.date_spinner, 2);
        AppFlow.assertShows(screen, "Last 30 Days", "Bought 10 AAPL", "EFA dividend", "US Treasury 4.25% 2030 coupon", "Sold 20 VB");
        assertFalse(AppFlow.shownText(screen).contains("Transfer from checking"));
        select(screen, R.id.type_spinner, 5); // All Types, then Buy, Contribution, Deposit, Distribution, Dividend, ...
        // Both halves sit in one condition: the wait ends only once the dividend row is shown and
        // the purchase row is gone.
        assertTrue(Host.waitFor(() -> AppFlow.shownText(screen).contains("EFA dividend")
                && !AppFlow.shownText(screen).contains("Bought 10 AAPL")));
        select(screen, R.id.type_spinner, 0);
        AppFlow.assertShows(screen, "Bought 10 AAPL");
        ((SearchView) screen.findViewById(R.id.searchView)).setQuery("coupon", false);
        // The result of this wait is not asserted; the assertions that follow are what fail if the
        // search has not narrowed the rows.
        Host.waitFor(() -> !AppFlow.shownText(screen).contains("Bought 10 AAPL"));
        AppFlow.assertShows(screen, "US Treasury 4.25% 2030 coupon");
        assertFalse(AppFlow.shownText(screen).contains("Sold 20 VB"));
        // Position 1 is the second account; the header's name and value and the rows are then
        // expected to come from that account.
        select(screen, R.id.accounts_spinner, 1);
        AppFlow.assertShows(screen, "Jane Doe Traditional IRA", "$61,545.00", "Current year contribution", "BND dividend");
    }
}
