/*
 * Tests a four-digit PIN. setUpPin logs the client in, opens Reset PIN from the login screen and
 * re-enters the password. It then types the PIN into four one-digit fields and restarts the app on
 * the PIN login screen. From there the tests log in with the PIN, fall back to the password
 * screen, lock the PIN out after five wrong entries, and show that a password changed on the
 * server is stored again by the next password login.
 */
package com.lanvavel.swp.d2caccounts.arcotlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.lanvavel.swp.d2caccounts.AppFlow;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.loading.LoadingActivity;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import host.Host;

/** A four-digit PIN: set up after re-entering the password, then logging in with it on the next start. */
@RunWith(RobolectricTestRunner.class)
public class PinLoginTest {

    /**
     * Used both in setup and for correct logins; "1357" is always the wrong PIN.
     */
    private static final String PIN = "2468";

    @Test
    public void pinSetUpAfterThePasswordLogsIn() {
        typePin(setUpPin(), PIN).findViewById(R.id.btnContPINLogin).performClick();
        assertNotNull(Host.follow(LoadingActivity.class));

        AppFlow.reopenLogin();
        Host.follow(PinLoginActivity.class).findViewById(R.id.btnUIDPWDLogin).performClick();
        assertEquals("Log in with your user ID and password.", ShadowToast.getTextOfLatestToast());
        // Leaving the PIN screen for the user ID and password must open a login screen that stays
        // open.
        assertFalse(Host.follow(ArcotLoginActivity.class).isFinishing());
    }

    @Test
    public void fifthWrongPinLocksOutToLogin() {
        PinLoginActivity pinLogin = setUpPin();
        for (int attempt = 1; attempt <= 5; attempt++) {
            typePin(pinLogin, "1357").findViewById(R.id.btnContPINLogin).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Attempts one to four show the retry message, and the fifth shows the lockout. For
            // example, attempt 5 fails the check attempt < 5 and expects the lockout text.
            assertEquals(attempt < 5 ? "Incorrect PIN. Please try again."
                    : "Too many incorrect attempts. Please log in with your user ID and password.",
                    shadowOf(dialog).getMessage().toString());
            // Each dialog is confirmed before the next attempt, and the fifth confirmation leads
            // to the login screen.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        assertNotNull(Host.follow(ArcotLoginActivity.class));
        // After the lockout the key_device_id preference reads as an empty string.
        assertEquals("", Utility.getSharedPrefStringData(RuntimeEnvironment.getApplication(), "key_device_id"));
    }

    @Test
    public void passwordChangedElsewhereIsStoredAgainByThePasswordLogin() throws Exception {
        PinLoginActivity pinLogin = setUpPin();
        // The PIN stays set while the backend password changes, so the credentials behind the PIN
        // are now out of date.
        AppFlow.restartBackend(AppFlow.CLIENT_PASSWORD, "Changed9!");
        typePin(pinLogin, PIN).findViewById(R.id.btnContPINLogin).performClick();
        assertTrue(Host.waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .equals("Your saved credentials have expired. Please log in with your user ID and password.")));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.typeAndLogIn(Host.follow(ArcotLoginActivity.class), AppFlow.CLIENT, "Changed9!");
        assertNotNull(Host.follow(LoadingActivity.class));
        AppFlow.reopenLogin();
        // On the next start the same PIN logs in, which shows the password login replaced the
        // stored credentials.
        typePin(Host.follow(PinLoginActivity.class), PIN).findViewById(R.id.btnContPINLogin).performClick();
        assertNotNull(Host.follow(LoadingActivity.class));
    }

    /** Logs the client in, sets up the PIN from the login screen's Reset PIN, starts the app again: the PIN screen. */
    private static PinLoginActivity setUpPin() {
        AppFlow.loginAsClient();
        AppFlow.reopenLogin().findViewById(R.id.btnResetPin).performClick();
        assertEquals("Enter your password to set up your PIN.", AppFlow.reenterPassword());
        typePin(Host.follow(ArcotPinSetupActivity.class), PIN).findViewById(R.id.btnContLogin).performClick();
        assertNotNull(Host.follow(LoadingActivity.class));
        AppFlow.reopenLogin();
        return Host.follow(PinLoginActivity.class);
    }

    private static Activity typePin(Activity screen, String pin) {
        // One EditText per digit. The PIN needs at least four characters or substring throws; for
        // "2468" the fields get "2", "4", "6", "8".
        int[] fields = {R.id.edtPINIndex0, R.id.edtPINIndex1, R.id.edtPINIndex2, R.id.edtPINIndex3};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) screen.findViewById(fields[i])).setText(pin.substring(i, i + 1));
        }
        // The screen is returned so the caller can click its continue button, which is
        // btnContLogin during setup and btnContPINLogin during login.
        return screen;
    }
}
