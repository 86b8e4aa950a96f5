/*
 * Restarts the backend with the store version in its data replaced, launches the splash screen and
 * drives its update dialog. Each test covers one choice. Remind later names the new version and
 * goes on to login. Skip stores the skipped version, and a later launch opens login without a
 * second dialog. Update starts the store page, and login follows once the splash resumes.
 */
package com.lanvavel.swp.d2caccounts.arcotlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lanvavel.swp.d2caccounts.AppFlow;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import host.Host;

/** The splash screen's update check against a store page that shows another version than the app's. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    /** Boots the host with the store showing the given version and launches the app; it shows the update dialog. */
    private static Activity launchWithStoreVersion(String version) throws Exception {
        Host.boot();
        // String.replace must match the data file's text exactly, spacing and quotes included; a
        // mismatch leaves the data as it was.
        AppFlow.restartBackend("\"storeVersion\": \"2.3\"", "\"storeVersion\": \"" + version + "\"");
        Activity splash = Host.launch(SplashActivity.class);
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()));
        return splash;
    }

    @Test
    public void remindLaterShowsTheNewVersionThenOpensLogin() throws Exception {
        launchWithStoreVersion("2.4");
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("A new version of D2C Accounts (2.4) is available. Update now for the latest features.",
                ((TextView) update.findViewById(R.id.txtAppUpdateDescription)).getText().toString());
        update.findViewById(R.id.txtRemindMeLater).performClick();
        // The dialog must be closed before login opens, not left over the next screen.
        assertFalse(update.isShowing());
        assertNotNull(Host.follow(ArcotLoginActivity.class));
    }

    @Test
    public void skippedVersionIsKeptAndNoLongerAsks() throws Exception {
        launchWithStoreVersion("2.4");
        ShadowDialog.getLatestDialog().findViewById(R.id.txtSkipThisVersion).performClick();
        assertNotNull(Host.follow(ArcotLoginActivity.class));
        // The skipped version is kept in shared preferences and is read here straight from the
        // application.
        assertEquals("2.4", Utility.getSharedPrefStringData(RuntimeEnvironment.getApplication(), "key_skip_update_version"));
        assertNotNull(AppFlow.reopenLogin());
        // Counted over the whole test: only the first launch's dialog, so the relaunch with the
        // same store version asked nothing.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void updateOpensTheStoreAndLoginOnReturn() throws Exception {
        Activity splash = launchWithStoreVersion("3.0");
        ShadowDialog.getLatestDialog().findViewById(R.id.txtUpdate).performClick();
        // getNextStartedActivity takes started intents in order; the store page must come first,
        // and the null after it shows login was not started alongside.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.example.mobileapp", store.getDataString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Pausing and resuming the splash plays the return from the store, and login must open
        // only after that resume.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(splash);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(splash);
        assertNotNull(Host.follow(ArcotLoginActivity.class));
    }
}
