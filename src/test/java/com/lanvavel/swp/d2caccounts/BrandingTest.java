/*
 * Checks that before any login the app's colours resolve the same through Res as through the plain
 * resources. After the client logs in, the dashboard's resources must answer the firm's primary,
 * secondary and tertiary colours, while light_text keeps the app's value.
 */
package com.lanvavel.swp.d2caccounts;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;

import com.lanvavel.swp.d2caccounts.dashboard.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Firm branding: the app's own colours until a branding answer with colours is stored, the firm's after it. */
@RunWith(RobolectricTestRunner.class)
public class BrandingTest {

    @Test
    public void firmColoursReplaceTheAppColoursOnceBrandingIsStored() {
        AppFlow.openLogin();
        Context app = RuntimeEnvironment.getApplication();
        Resources plain = app.getResources();
        // Built with nothing stored yet, so its answers must match the plain resources exactly.
        Res unbranded = new Res(plain, app);
        assertEquals(plain.getColor(R.color.primary), unbranded.getColor(R.color.primary));
        assertEquals(plain.getColor(R.color.tertiary), unbranded.getColor(R.color.tertiary));

        // the client's firm (Summit Wealth Partners) answers with its colours
        DashboardActivity dashboard = AppFlow.loginAsClient();
        Resources branded = dashboard.getResources();
        assertEquals(0xFF1B4F72, branded.getColor(R.color.primary));
        assertEquals(0xFF2874A6, branded.getColor(R.color.secondary));
        assertEquals(0xFFF39C12, branded.getColor(R.color.tertiary));
        // This colour must not change, so branding does not recolour every entry.
        assertEquals(plain.getColor(R.color.light_text), branded.getColor(R.color.light_text));
        // Read from the toolbar's drawn background, showing the branded primary reaches views and
        // not only getColor calls.
        assertEquals(0xFF1B4F72, ((ColorDrawable) dashboard.findViewById(R.id.toolbar).getBackground()).getColor());
    }
}
