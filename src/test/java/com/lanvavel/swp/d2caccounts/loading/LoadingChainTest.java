/*
 * Checks how the loading chain after login reacts to failures. In the first test the backend is
 * stopped once login has stored a session token, so the chain's call fails and a retry dialog
 * appears. The backend is then started afresh without the session, and the retry yields an
 * unauthorised message whose OK leads back to login with the token cleared. The second test edits
 * the backend data so a firm refuses a client's branding call, and expects the dashboard to open
 * anyway. message reads the latest alert's text, or an empty string while no alert shows.
 */
package com.lanvavel.swp.d2caccounts.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanvavel.swp.d2caccounts.AppFlow;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.arcotlogin.ArcotLoginActivity;
import com.lanvavel.swp.d2caccounts.dashboard.DashboardActivity;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import host.Host;

/** The loading chain's failures: a call that fails offers a retry; a session the server no longer knows leads to login; refused branding still opens the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class LoadingChainTest {

    @Test
    public void failedCallOffersRetryAndAnUnknownSessionLeadsToLogin() {
        final Context app = RuntimeEnvironment.getApplication();
        ArcotLoginActivity login = AppFlow.openLogin();
        AppFlow.useTrustedDevice(AppFlow.CLIENT_DEVICE);
        AppFlow.typeAndLogIn(login, AppFlow.CLIENT, AppFlow.CLIENT_PASSWORD);
        // Waits for the session token to be stored, so the servers stop only after login has
        // completed and before the loading screen runs.
        assertTrue(Host.waitFor(() -> !Utility.getSharedPrefStringData(app, "key_smtoken").isEmpty()));
        Backend.start().stop(); // the servers go away before the chain starts

        Host.follow(LoadingActivity.class);
        assertTrue(Host.waitFor(() -> message().equals(app.getString(R.string.data_error))));
        Backend.start(); // back, but restarted: the session is gone
        // The positive button retries the chain against the restarted backend, which no longer
        // knows the stored token.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(Host.waitFor(() -> message().equals(app.getString(R.string.unauth_error))));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(Host.follow(ArcotLoginActivity.class));
        // The token preference is emptied on the way back to login.
        assertEquals("", Utility.getSharedPrefStringData(app, "key_smtoken"));
    }

    @Test
    public void refusedBrandingOnTheFirstLoginStillOpensTheDashboard() throws Exception {
        ArcotLoginActivity login = AppFlow.openLogin();
        AppFlow.restartBackend("\"clients\": [1003]", "\"clients\": []"); // firm 503 refuses nkim's branding call
        AppFlow.useTrustedDevice("DEV-NKIM-PHONE");
        AppFlow.typeAndLogIn(login, "nkim", "Opal4!");
        Host.follow(LoadingActivity.class);
        assertNotNull(Host.follow(DashboardActivity.class));
    }

    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns an empty string while the latest alert is hidden, so the waits keep polling
        // until a new message shows.
        return dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : "";
    }
}
