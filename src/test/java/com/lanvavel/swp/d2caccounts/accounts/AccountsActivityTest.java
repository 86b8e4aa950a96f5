/*
 * Opens My Investments from the drawer after the client's login and checks what the screen shows.
 * The tests cover totals and holdings in the portrait list and the fixed-header table after
 * turning to landscape. They also cover how the account spinner and the search filter the
 * holdings, the footnote on a holding not in custody, and the table reordering when a column
 * heading is tapped twice.
 */
package com.lanvavel.swp.d2caccounts.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanvavel.swp.d2caccounts.AppFlow;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.dashboard.DashboardActivity;
import com.lanvavel.swp.d2caccounts.utils.Utility;
import com.lanvavel.swp.tablefixheaders.TableFixHeaders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import host.Host;

/**
 * My Investments from the drawer for jdoe (own and linked accounts shown): figures computed by the stand-in from
 * data.json.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsActivityTest {

    /**
     * Each test starts from a fresh boot and login, because openFromDrawer goes through
     * loginAsClient and openLogin.
     */
    private static AccountsActivity open() {
        return AppFlow.openFromDrawer("My Investments", AccountsActivity.class);
    }

    @Test
    public void showsAllAccountsAsListThenTable() {
        AccountsActivity screen = open();
        AppFlow.assertShows(screen, "All Accounts", "$184,380.00", "$13,700.00", "$21,880.00", "13.46%",
                "Vanguard Total Stock Market ETF", "$31,836.00");
        // The recreated activity replaces screen; assertions on the old instance would read the
        // portrait layout.
        screen = AppFlow.turnToLandscape(screen);
        AppFlow.assertShows(screen, "Asset Name", "Market Value", "Gain/Loss", "SPDR Gold Trust", "GLD", "$6,450.00");
    }

    @Test
    public void accountSelectionAndSearchChangeTheHoldings() {
        AccountsActivity screen = open();
        AppFlow.assertShows(screen, "Vanguard Total Stock Market ETF");
        ((Spinner) screen.findViewById(R.id.accounts_spinner)).setSelection(1);
        AppFlow.assertShows(screen, "Jane Doe Individual", "$95,577.00", "$10,477.00", "12.31%", "Apple Inc");
        ((SearchView) screen.findViewById(R.id.searchView)).setQuery("small", false);
        assertTrue(Host.waitFor(() -> AppFlow.shownText(screen).contains("Vanguard Small-Cap ETF")
                && !AppFlow.shownText(screen).contains("Apple Inc")));
    }

    @Test
    public void custodyFootnoteCoversTheLastVisibleRow() {
        DashboardActivity dashboard = AppFlow.loginAsClient();
        // Set before the drawer tap so the flag is already stored when the accounts screen is
        // built.
        Utility.setSharedPrefBooleanData(dashboard, "key_heldaway", true); // held-away accounts shown
        AppFlow.tapDrawerItem(dashboard, "My Investments");
        AccountsActivity screen = Host.follow(AccountsActivity.class);
        // Only the first holding fits on the screen: the held-away 401(k)'s index fund, not in the firm's custody.
        AppFlow.assertShows(screen, "$235,314.00", "Fidelity 500 Index Fund *", "* Not held in custody by the firm.");
    }

    @Test
    public void tableSortsByTheTappedColumn() {
        AccountsActivity screen = AppFlow.turnToLandscape(open());
        AppFlow.assertShows(screen, "Market Value", "SPDR Gold Trust");
        TableFixHeaders table = screen.findViewById(R.id.my_investments_table);
        // Two taps on the same heading must give different orders: the first three names after the
        // second tap share none with those after the first.
        heading(table, "Market Value").performClick();
        assertEquals(Arrays.asList("Vanguard Total Stock Market ETF", "Apple Inc", "US Treasury Note 4.25% 2030"),
                assetNames(table).subList(0, 3));
        heading(table, "Market Value").performClick();
        assertEquals(Arrays.asList("SPDR Gold Trust", "Vanguard Real Estate ETF", "Government Money Market Fund"),
                assetNames(table).subList(0, 3));
    }

    /**
     * Searches the table's current child views for the cell whose heading text matches, and
     * returns the whole cell so the click lands on it.
     */
    private static View heading(TableFixHeaders table, String title) {
        for (int i = 0; i < table.getChildCount(); i++) {
            TextView text = table.getChildAt(i).findViewById(R.id.my_investments_table_heading_text);
            if (text != null && title.contentEquals(text.getText())) {
                return table.getChildAt(i);
            }
        }
        throw new AssertionError("No heading " + title);
    }

    /** The fixed left column (asset names) from top to bottom. */
    private static List<String> assetNames(TableFixHeaders table) {
        // Waits for the layout after a sort to settle, because cell positions are read next.
        Host.waitFor(() -> !table.isLayoutRequested());
        TreeMap<Integer, String> names = new TreeMap<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            View cell = table.getChildAt(i);
            // Cells at the left edge below the top are taken as the fixed column, and the header
            // row at top 0 is left out. Keying by top makes the TreeMap give names from top to
            // bottom whatever the child order; tops 120, 40 and 80 come back as 40, 80, 120.
            if (cell.getLeft() == 0 && cell.getTop() > 0) {
                names.put(cell.getTop(), ((TextView) cell.findViewById(R.id.my_investments_table_cell_text)).getText().toString());
            }
        }
        return new ArrayList<>(names.values());
    }
}
