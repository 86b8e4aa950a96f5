/*
 * Checks the investment performance table for the client's first account. In portrait it checks
 * the configured return columns and the switch of return type through the spinner; in landscape it
 * checks column sorting. tapHeading clicks the heading cell whose text matches. rowsAre waits
 * until the table's left column reads the expected names from top to bottom. Both helpers scan the
 * direct child cells of one table ViewGroup, relying on each cell's own text view and position.
 */
package com.lanvavel.swp.d2caccounts.investmentperformance;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanvavel.swp.d2caccounts.AppFlow;
import com.lanvavel.swp.d2caccounts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.TreeMap;

import host.Host;

/**
 * Investment performance of jdoe's first account (100-200-301) with its benchmarks, from the drawer; figures are
 * those of data.json, columns those of app_config.json (30 Days, YTD, 1 Year).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class InvestmentPerformanceActivityTest {

    @Test
    public void showsTheConfiguredColumnsForTheAccountAndItsBenchmarksByPerformanceCode() {
        InvestmentPerformanceActivity screen = AppFlow.openFromDrawer("Investment Performance",
                InvestmentPerformanceActivity.class);
        // The expected text lists the three headings, then each row's name followed by its three
        // figures, one per line.
        assertTrue(AppFlow.waitForText(screen, "Jane Doe Individual", "Time-Weighted Return (net of fees)",
                "30 Days\nYTD\n1 Year\nJane Doe Individual\n1.12%\n4.21%\n11.42%\n"
                        + "S&P 500\n1.45%\n5.02%\n13.10%\nBloomberg US Aggregate\n0.21%\n1.10%\n3.05%\n"));

        ((Spinner) screen.findViewById(R.id.performance_type_spinner)).setSelection(1);
        // After switching to the second return type the account's figures change, while the S&P
        // 500 row keeps its values.
        assertTrue(AppFlow.waitForText(screen, "Money-Weighted Return",
                "Jane Doe Individual\n1.05%\n3.98%\n10.86%\nS&P 500\n1.45%\n5.02%\n13.10%\n"));
    }

    @Test
    public void tappingAColumnHeadingSortsTheTableLargestFirstThenSmallestFirst() {
        // Landscape shows more columns, including 60 Days, 5 Years and Since Inception, which the
        // sort taps below need.
        InvestmentPerformanceActivity screen = AppFlow.turnToLandscape(AppFlow.openFromDrawer(
                "Investment Performance", InvestmentPerformanceActivity.class));
        assertTrue(AppFlow.waitForText(screen, "Since Inception", "Bloomberg US Aggregate"));

        // a tap on another heading first, so the 30 Days tap starts a new sort whatever an earlier one left
        tapHeading(screen, "60 Days");
        // The first tap on a heading sorts largest first: S&P 500 leads on 30 Days (1.45%), then
        // the account (1.12%), then the aggregate (0.21%).
        tapHeading(screen, "30 Days");
        assertTrue(rowsAre(screen, "[S&P 500, Jane Doe Individual, Bloomberg US Aggregate]"));
        // A second tap on the same heading reverses the order.
        tapHeading(screen, "30 Days");
        assertTrue(rowsAre(screen, "[Bloomberg US Aggregate, Jane Doe Individual, S&P 500]"));

        // 11.40, 9.12 and 0.95 sort as numbers, not as text
        tapHeading(screen, "5 Years");
        assertTrue(rowsAre(screen, "[S&P 500, Jane Doe Individual, Bloomberg US Aggregate]"));
        tapHeading(screen, "5 Years");
        assertTrue(rowsAre(screen, "[Bloomberg US Aggregate, Jane Doe Individual, S&P 500]"));
    }

    /**
     * Scans the table's direct children for the cell whose heading text equals the label exactly;
     * cells without a heading view are skipped.
     */
    private static void tapHeading(InvestmentPerformanceActivity screen, String heading) {
        ViewGroup table = screen.findViewById(R.id.my_transactions_table);
        for (int i = 0; i < table.getChildCount(); i++) {
            View cell = table.getChildAt(i);
            TextView text = cell.findViewById(R.id.my_investments_table_heading_text);
            if (text != null && text.getText().toString().equals(heading)) {
                cell.performClick();
                return;
            }
        }
        // Fails rather than returning quietly, so a heading absent in this orientation is reported
        // by name.
        throw new AssertionError("no heading " + heading);
    }

    /** Waits until the left column shows these names from top to bottom. */
    private static boolean rowsAre(final InvestmentPerformanceActivity screen, final String names) {
        return Host.waitFor(new Host.Condition() {
            @Override
            public boolean met() {
                ViewGroup table = screen.findViewById(R.id.my_transactions_table);
                TreeMap<Integer, CharSequence> rows = new TreeMap<>();
                for (int i = 0; i < table.getChildCount(); i++) {
                    View cell = table.getChildAt(i);
                    // Cells at left 0 form the name column, and those at top 0 are the heading
                    // row, so they are left out. Keying by top orders the rows from top to bottom;
                    // a repeated top keeps only the last cell.
                    if (cell.getLeft() == 0 && cell.getTop() > 0) {
                        rows.put(cell.getTop(), ((TextView) cell.findViewById(R.id.my_investments_table_cell_text)).getText());
                    }
                }
                // TreeMap values print as "[a, b, c]", the form in which the expected names are
                // written.
                return rows.values().toString().equals(names);
            }
        });
    }
}
