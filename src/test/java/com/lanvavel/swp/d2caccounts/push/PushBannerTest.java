/*
 * Sends the same push broadcast twice, once while only the login screen is open and once after
 * signing in, and checks where each message appears: first as the single posted system
 * notification, read back through Robolectric's shadow of the notification manager, then as the
 * text of the dashboard's banner view, polled with Host.waitFor until it matches.
 */
package com.lanvavel.swp.d2caccounts.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lanvavel.swp.d2caccounts.AppFlow;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.dashboard.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import host.Host;

/** A push message: a system notification while no screen listens, a banner on the signed-in screen in front. */
@RunWith(RobolectricTestRunner.class)
public class PushBannerTest {

    @Test
    public void pushShowsANotificationBeforeLoginAndABannerOnTheDashboard() {
        Context app = RuntimeEnvironment.getApplication();
        AppFlow.openLogin();
        push("Your statement is ready");
        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // A count of exactly one means the push sent before login posted one notification and
        // nothing else was posted before it.
        assertEquals(1, notifications.size());
        assertEquals("Your statement is ready", shadowOf(notifications.get(0)).getContentText().toString());

        final DashboardActivity dashboard = AppFlow.loginAsClient();
        push("Markets close early today");
        // The check is retried through Host.waitFor, and only its boolean result is asserted; the
        // expected banner text is the message followed by a newline.
        assertTrue(Host.waitFor(() -> AppFlow.shownText(dashboard.findViewById(R.id.notifcation_banner_root))
                .equals("Markets close early today\n")));
    }

    /** The push service's broadcast with the message as Parse data. */
    private static void push(String message) {
        // The extra carries the payload as a JSON text whose message field holds the given string.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.parse.push.intent.RECEIVE")
                .putExtra("com.parse.Data", "{\"message\": \"" + message + "\"}"));
        // The condition is already true and its result is ignored, so the call only adds whatever
        // Host.waitFor does before it checks.
        Host.waitFor(() -> true);
    }
}
