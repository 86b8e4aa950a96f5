/*
 * Checks the screen that breaks the client's investments into categories. The first test covers
 * the donut and its table, stepping the donut's centre label with the next and previous buttons,
 * and drilling into a category by tapping its sector. It also covers opening a category's holdings
 * from the table. The second test restarts the backend with a firm colour list only two entries
 * long and checks that the categories still show. That test also checks that the table's colour
 * bars reuse the firm's colours.
 */
package com.lanvavel.swp.d2caccounts.hmmii;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import com.lanvavel.swp.d2caccounts.AppFlow;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.arcotlogin.ArcotLoginActivity;
import com.lanvavel.swp.d2caccounts.dashboard.DashboardActivity;
import com.lanvavel.swp.d2caccounts.hmmii.piechart.PieChartView;
import com.lanvavel.swp.d2caccounts.loading.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import host.Host;

/** How My Money Is Invested for jdoe (own and linked accounts): categories computed by the stand-in from data.json. */
@RunWith(RobolectricTestRunner.class)
public class HmmiActivityTest {

    @Test
    public void donutTableDrillDownAndHoldings() {
        HmmiActivity screen = AppFlow.openFromDrawer("How My Money Is Invested", HmmiActivity.class);
        AppFlow.assertShows(screen, "$184,380.00", "Equities", "$109,833", "59.57%", "Fixed Income", "$46,422", "25.18%",
                "Alternatives", "Cash & Equivalents", "$13,700", "7.43%");
        PieChartView donut = screen.findViewById(R.id.hmmii_pie_chart_view);
        // The centre starts on the first sector, Equities, with its share of the total.
        assertEquals(Arrays.asList("EQUITIES", "59.57%"), AppFlow.donutCentre(donut));
        screen.findViewById(R.id.hmmii_pie_chart_next_button).performClick();
        assertEquals(Arrays.asList("FIXED INCOME", "25.18%"), AppFlow.donutCentre(donut));
        // Two steps back from Fixed Income land on Cash & Equivalents, so stepping back from the
        // first sector wraps around to the last.
        screen.findViewById(R.id.hmmii_pie_chart_previous_button).performClick();
        screen.findViewById(R.id.hmmii_pie_chart_previous_button).performClick();
        assertEquals(Arrays.asList("CASH & EQUIVALENTS", "7.43%"), AppFlow.donutCentre(donut));

        // centerPointForSector gives an offset from the donut's centre, so half the view's width
        // and height are added to turn it into view coordinates for the tap.
        Point equities = donut.centerPointForSector(0);
        AppFlow.tap(donut, donut.getWidth() / 2f + equities.x, donut.getHeight() / 2f + equities.y);
        // The drill-down splits Equities ($109,833) into US ($94,213) and International ($15,620),
        // which add up to it. The shares 85.78% and 14.22% are of the category, not of the whole
        // portfolio.
        AppFlow.assertShows(screen, "Equities", "Back to level 1", "US Equities", "$94,213", "85.78%",
                "International Equities", "$15,620", "14.22%");
        screen.findViewById(R.id.backButton).performClick();
        // Back returns to the top level, whose table lists Fixed Income again.
        AppFlow.assertShows(screen, "Fixed Income", "$46,422");

        ((ViewGroup) screen.findViewById(R.id.hmmii_table_root)).getChildAt(1).performClick();
        // Table child 1 opens the holdings of Equities, which lists securities with their values.
        HMMIIDetailActivity detail = Host.follow(HMMIIDetailActivity.class);
        AppFlow.assertShows(detail, "Equities", "Vanguard Total Stock Market ETF", "$31,836.00", "Apple Inc");
    }

    @Test
    public void firmColoursWrapWhenTheFirmHasFewerThanTheCategories() throws Exception {
        ArcotLoginActivity login = AppFlow.openLogin();
        // The backend is restarted with the first string replaced by the second in its data, which
        // leaves the assets colour list two entries long.
        AppFlow.restartBackend("\"assets\": [\"#1B4F72\", \"#2874A6\", \"#5DADE2\",", "\"assets\": [\"#1B4F72\", \"#2874A6\"], \"unused\": [");
        AppFlow.useTrustedDevice(AppFlow.CLIENT_DEVICE);
        AppFlow.typeAndLogIn(login, AppFlow.CLIENT, AppFlow.CLIENT_PASSWORD);
        Host.follow(LoadingActivity.class);
        AppFlow.tapDrawerItem(Host.follow(DashboardActivity.class), "How My Money Is Invested");
        HmmiActivity screen = Host.follow(HmmiActivity.class);
        AppFlow.assertShows(screen, "Equities", "Alternatives");
        PieChartView donut = screen.findViewById(R.id.hmmii_pie_chart_view);
        assertEquals(Arrays.asList("EQUITIES", "59.57%"), AppFlow.donutCentre(donut));
        ViewGroup table = screen.findViewById(R.id.hmmii_table_root);
        // Child 1 is Equities, as the click in the first test shows, so child 3 is the third
        // category. With two colours its bar wraps to the first one (index 2 mod 2 = 0).
        assertEquals(Color.parseColor("#1B4F72"), ((ColorDrawable) table.getChildAt(3).findViewById(R.id.hmmii_table_item_color_bar).getBackground()).getColor());
    }
}
