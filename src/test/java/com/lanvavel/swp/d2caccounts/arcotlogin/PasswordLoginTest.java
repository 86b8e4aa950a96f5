/*
 * Covers password login. With the client's device registered as trusted, the right user ID and
 * password reach loading. An empty password, a wrong password or an unknown user each show the
 * same invalid dialog and leave the typed user ID in place.
 */
package com.lanvavel.swp.d2caccounts.arcotlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lanvavel.swp.d2caccounts.AppFlow;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.loading.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Host;

/** Password login: device DNA, credential download, signed challenge, on to loading; rejected logins. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {

    @Test
    public void trustedDeviceLogsInToLoading() {
        ArcotLoginActivity login = AppFlow.openLogin();
        // The device is registered as trusted first so this login reaches loading without a
        // step-up screen.
        AppFlow.useTrustedDevice(AppFlow.CLIENT_DEVICE);
        AppFlow.typeAndLogIn(login, AppFlow.CLIENT, AppFlow.CLIENT_PASSWORD);
        assertNotNull(Host.follow(LoadingActivity.class));
    }

    @Test
    public void emptyFieldsOrWrongCredentialsShowTheInvalidDialog() {
        ArcotLoginActivity login = AppFlow.openLogin();
        AppFlow.typeAndLogIn(login, AppFlow.CLIENT, "");
        assertInvalidDialog();
        for (String user : new String[] {AppFlow.CLIENT, "nobody"}) {
            AppFlow.typeAndLogIn(login, user, "Wrong1!");
            // For logins sent to the server, the cleared password field shows that the reply has
            // arrived before the dialog is checked.
            assertTrue(Host.waitFor(() -> AppFlow.text(login, R.id.edtPassword).isEmpty()));
            assertInvalidDialog();
            assertEquals(user, AppFlow.text(login, R.id.edtUserId));
        }
    }

    private static void assertInvalidDialog() {
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Invalid user ID or password.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The dialog is dismissed so the next round's isShowing check can only pass for a newly
        // shown dialog.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }
}
