/*
 * Drives fingerprint login from start to finish on a simulated device. Before each test,
 * fingerprintDevice grants the fingerprint permission, reports sensor hardware and one enrolled
 * finger, and makes the keyguard secure. Each test first turns fingerprint login on, either with
 * the Enable button after re-entering the password or by accepting the offer made after a one-time
 * code. It then restarts the login screen and fires a successful match through mSensor. Two tests
 * skip the sensor: they build FingerPrintHelper with the application context and call its success
 * callback directly.
 */
package com.lanvavel.swp.d2caccounts.arcotlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;

import com.lanvavel.swp.d2caccounts.AppFlow;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.loading.LoadingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import host.Host;

/** Fingerprint login on a device with a sensor, an enrolled finger and a secure lock screen. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintLoginTest {

    /**
     * Shadow of the application's FingerprintManager. It is reassigned before every test, and
     * calling authenticationSucceeds on it stands for a recognised finger.
     */
    private ShadowFingerprintManager mSensor;

    @Before
    public void fingerprintDevice() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        mSensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        mSensor.setIsHardwareDetected(true);
        mSensor.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
    }

    @Test
    public void enabledAfterThePasswordThenAFingerLogsIn() {
        // enableAfterThePassword leaves the app on loading with fingerprint login on.
        // logInWithAFinger then expects the fingerprint dialog to open by itself when the login
        // screen restarts.
        enableAfterThePassword();
        logInWithAFinger();
    }

    @Test
    public void offeredAfterTheOneTimeCodeThenAFingerLogsIn() {
        AuthorizationActivity auth = AppFlow.stepUp();
        auth.findViewById(R.id.btnSendOtpToEmail).performClick();
        assertTrue(Host.waitFor(() -> "A new code has been sent by email".equals(ShadowToast.getTextOfLatestToast())));
        // The code typed in is the last one the backend issued for the step-up user, read only
        // after the email toast confirms it was sent.
        AppFlow.enterCode(auth, Backend.lastOtp(AppFlow.STEP_UP_USER));
        acceptOffer("Would you like to use your fingerprint to log in?");
        logInWithAFinger();
    }

    @Test
    public void credentialsTheServerRefusesAreExpiredThenTheNewPasswordLogsIn() throws Exception {
        enableAfterThePassword();
        // The backend restarts with the client's password changed to "Changed9!", so the
        // credentials saved when fingerprint login was enabled no longer match.
        AppFlow.restartBackend(AppFlow.CLIENT_PASSWORD, "Changed9!");
        AppFlow.reopenLogin();
        // The recognised finger submits the saved old password, which the server now refuses.
        mSensor.authenticationSucceeds();
        // the login screen that the refusal starts closes at once, and the one it covered shows the message
        assertTrue(Host.follow(ArcotLoginActivity.class).isFinishing());
        // The screen returned by closeFinished is kept as the login screen, because the new
        // password is typed into it below.
        ArcotLoginActivity login = (ArcotLoginActivity) Host.closeFinished();
        assertEquals("Your saved credentials have expired. Please log in with your user ID and password.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Every shown dialog is checked, not just the latest, so that no fp_dialog from either
        // login screen is still showing behind the message.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof fp_dialog && shown.isShowing());
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.typeAndLogIn(login, AppFlow.CLIENT, "Changed9!");
        assertNotNull(Host.follow(LoadingActivity.class));
        // A finger logs in once more, which shows that the password login stored the new
        // credentials again.
        logInWithAFinger();
    }

    @Test
    public void theHelperWithTheApplicationContextLogsIn() {
        AppFlow.openLogin();
        // Fingerprint login is never enabled through the screens here; the credentials go straight
        // into the helper's store.
        AppFlow.useTrustedDevice(AppFlow.CLIENT_DEVICE);
        // The result is passed as null, so the helper must reach its login without reading the
        // authentication result.
        helperWithStoredCredentials().onAuthenticationSucceeded(null);
        assertNotNull(Host.follow(LoadingActivity.class));
    }

    @Test
    public void theHelperWithTheApplicationContextShowsRefusedCredentialsOnTheLoginScreen() throws Exception {
        enableAfterThePassword();
        // The helper is built before the password changes, so its store still holds the old
        // password when the server refuses it.
        FingerPrintHelper helper = helperWithStoredCredentials();
        AppFlow.restartBackend(AppFlow.CLIENT_PASSWORD, "Changed9!");
        AppFlow.reopenLogin();
        helper.onAuthenticationSucceeded(null);
        assertTrue(Host.follow(ArcotLoginActivity.class).isFinishing());
        Host.closeFinished();
        assertEquals("Your saved credentials have expired. Please log in with your user ID and password.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The helper as its Dagger factory makes it, with the application context, and the client's credentials in its store. */
    private static FingerPrintHelper helperWithStoredCredentials() {
        Application app = RuntimeEnvironment.getApplication();
        // The stored value is one comma-separated string: user ID, password, then WEALTH and ORG.
        new SecureStore(app).Encrypt("SECURE_CREDS_KEY_PLACEHOLDER", AppFlow.CLIENT + "," + AppFlow.CLIENT_PASSWORD + ",WEALTH,ORG");
        return new FingerPrintHelper(app);
    }

    private static void enableAfterThePassword() {
        AppFlow.loginAsClient();
        AppFlow.reopenLogin().findViewById(R.id.btnEnableTouchId).performClick();
        // reenterPassword returns the prompt it answered, which must be the fingerprint prompt
        // rather than the PIN one.
        assertEquals("Enter your password to enable fingerprint login.", AppFlow.reenterPassword());
        acceptOffer("Enable fingerprint login on this device?");
    }

    private static void acceptOffer(final String question) {
        // Waits until the newest alert dialog asks exactly this question, because the offer can
        // appear after background work. Then it accepts with the positive button.
        assertTrue(Host.waitFor(() -> question.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(Host.follow(LoadingActivity.class));
    }

    /** Starts the app again: the login screen shows the fingerprint dialog, and a recognised finger logs in. */
    private void logInWithAFinger() {
        AppFlow.reopenLogin();
        // The fingerprint dialog must be the newest dialog and showing, so a stale fp_dialog from
        // an earlier screen does not satisfy the check.
        assertTrue(ShadowDialog.getLatestDialog() instanceof fp_dialog && ShadowDialog.getLatestDialog().isShowing());
        mSensor.authenticationSucceeds();
        assertNotNull(Host.follow(LoadingActivity.class));
    }
}
