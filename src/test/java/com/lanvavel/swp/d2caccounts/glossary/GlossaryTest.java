/*
 * Checks the glossary screens for a logged-in client: the full list opened from the drawer, its
 * search filter, the details screen reached from a filtered row, and the overlay that a data
 * screen opens from its toolbar. Lists are compared by the titles of the GlossaryItem objects in
 * each ListView's adapter, which titles gathers, not by on-screen text. The overlay helper waits
 * for the toolbar's glossary item to exist before invoking it. It then waits for the overlay list
 * to appear in the screen before reading it.
 */
package com.lanvavel.swp.d2caccounts.glossary;

import static com.lanvavel.swp.d2caccounts.AppFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanvavel.swp.d2caccounts.AppFlow;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.dashboard.DashboardActivity;
import com.lanvavel.swp.d2caccounts.model.GlossaryItem;
import com.lanvavel.swp.d2caccounts.model.Labels;
import com.lanvavel.swp.d2caccounts.transactions.TransactionsActivity;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Host;

/** Glossary of Terms from the drawer (list, search, details) and the glossary overlay of the data screens. */
@RunWith(RobolectricTestRunner.class)
public class GlossaryTest {

    @Test
    public void glossaryListSearchAndDetails() {
        DashboardActivity dashboard = AppFlow.loginAsClient();
        AppFlow.tapDrawerItem(dashboard, Utility.getLabels(dashboard).getGlossaryofTerms());
        GlossaryActivity glossary = Host.follow(GlossaryActivity.class);
        ListView list = (ListView) glossary.findViewById(R.id.glossary_listview);
        List<String> all = titles(list.getAdapter());
        // Twelve entries in all; the first three titles pin the order the list starts in.
        assertEquals(12, all.size());
        assertEquals(Arrays.asList("Asset Class", "Benchmark", "Cash Access Account"), all.subList(0, 3));

        MenuItem search = menuItem(glossary, R.id.action_search);
        // The action view is expanded before its SearchView takes a query, and false filters
        // without submitting. The upper-case "IN" matches "Line", "Inception" and "Gain", so the
        // filter ignores case.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("IN", false);
        assertEquals(Arrays.asList("Securities Backed Line of Credit", "Since Inception", "Unrealized Gain/Loss"),
                titles(list.getAdapter()));

        // Position 1 of the filtered list is "Since Inception", so the details screen must show
        // that entry and not the second item of the full list.
        list.performItemClick(list.getChildAt(1), 1, 1);
        GlossaryDetailsActivity details = Host.follow(GlossaryDetailsActivity.class);
        assertEquals("Since Inception", text(details, R.id.glossary_details_title));
        assertEquals("Performance measured from the date the account was opened.", text(details, R.id.glossary_details_description));
    }

    @Test
    public void overlayShowsTheItemsTaggedForItsScreen() {
        DashboardActivity dashboard = AppFlow.loginAsClient();
        // The expected order is not alphabetical, so this also pins the order in which the overlay
        // keeps the dashboard's entries.
        assertEquals(Arrays.asList("Market Value", "Unrealized Gain/Loss", "YTD Change", "Cash Access Account"), overlay(dashboard));
        Labels labels = Utility.getLabels(dashboard);
        AppFlow.tapDrawerItem(dashboard, labels.getTransactions());
        assertEquals(Arrays.asList("Transaction", "Dividend"), overlay(Host.follow(TransactionsActivity.class)));
    }

    /** Taps the screen's glossary menu item and returns the titles its overlay lists. */
    private static List<String> overlay(final Activity screen) {
        // The toolbar menu may be populated after the screen opens, hence the wait.
        // performIdentifierAction returns true only when the item handled the action.
        assertTrue(Host.waitFor(() -> menuItem(screen, R.id.glossary) != null));
        assertTrue(((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.glossary, 0));
        assertTrue(Host.waitFor(() -> screen.findViewById(R.id.glossary_overlay_listview) != null));
        return titles(((ListView) screen.findViewById(R.id.glossary_overlay_listview)).getAdapter());
    }

    private static MenuItem menuItem(Activity screen, int id) {
        // Looks the item up in the toolbar's own menu, so it returns null until that menu has been
        // populated.
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private static List<String> titles(ListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item is cast to GlossaryItem; an adapter holding anything else fails
            // here with a ClassCastException.
            titles.add(((GlossaryItem) adapter.getItem(i)).getTitle());
        }
        return titles;
    }
}
