/*
 * Logs in as an advisor and walks the on-behalf-of flow: the client list, filtering it through the
 * search view, opening a client's dashboard, and returning by tapping the selected-client label.
 * The list is compared as the text it shows, name then user id for each row, and each list check
 * is polled with waitFor.
 */
package com.lanvavel.swp.d2caccounts.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.TextView;

import com.lanvavel.swp.d2caccounts.AppFlow;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.dashboard.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

/** An advisor acts on behalf of a client: the client list, its search, the client's dashboard and the way back. */
@RunWith(RobolectricTestRunner.class)
public class OboTest {

    @Test
    public void advisorFindsAClientByUserIdOrNameAndOpensTheClientsDashboard() {
        OboActivity obo = AppFlow.loginAsAdvisor();
        final RecyclerView clients = obo.findViewById(R.id.recyclerview_obo);
        // the clients of both of the advisor's firms
        assertTrue(Host.waitFor(() -> AppFlow.shownText(clients).equals("Jane Doe\njdoe\nSam Lee\nslee\n")));
        SearchView search = obo.findViewById(R.id.searchView);
        // The upper-case query matches the user id jdoe, so the filter ignores case; "sam" on the
        // next query matches by name.
        search.setQuery("JDOE", false);
        assertTrue(Host.waitFor(() -> AppFlow.shownText(clients).equals("Jane Doe\njdoe\n")));
        search.setQuery("sam", false);
        assertTrue(Host.waitFor(() -> AppFlow.shownText(clients).equals("Sam Lee\nslee\n")));

        // After the "sam" query, Sam Lee is the only row left, so child 0 is that client.
        clients.getChildAt(0).performClick();
        final DashboardActivity dashboard = Host.follow(DashboardActivity.class);
        TextView client = dashboard.findViewById(R.id.txtOboSelectedUser);
        assertEquals("Client: Sam Lee", client.getText().toString());
        // Sam Lee's accounts (30,948 + 11,290) in the colours of his firm
        AppFlow.assertShows(dashboard, "$42,238");
        // The toolbar background carries this client's firm colour.
        assertEquals(0xFF0E6655, ((ColorDrawable) dashboard.findViewById(R.id.toolbar).getBackground()).getColor());

        // Tapping the selected-client label on the dashboard returns to the client list.
        client.performClick();
        assertNotNull(Host.follow(OboActivity.class));
    }
}
