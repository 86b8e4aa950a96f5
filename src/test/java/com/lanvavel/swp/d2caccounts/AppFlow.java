package com.lanvavel.swp.d2caccounts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lanvavel.swp.d2caccounts.arcotlogin.ArcotLoginActivity;
import com.lanvavel.swp.d2caccounts.arcotlogin.SplashActivity;
import com.lanvavel.swp.d2caccounts.dashboard.DashboardActivity;
import com.lanvavel.swp.d2caccounts.loading.LoadingActivity;
import com.lanvavel.swp.d2caccounts.model.MenuItem;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import host.Host;

/** Test helper: runs the app from its launcher as a user does, against the backend stand-in. */
public final class AppFlow {

    public static final String CLIENT = "jdoe";
    public static final String CLIENT_PASSWORD = "Welcome1!";
    /** A device id the client trusts in the stand-in's data file. */
    public static final String CLIENT_DEVICE = "DEV-JDOE-PHONE";

    private AppFlow() {
    }

    /** Boots the host, launches the app and returns the login screen it opens. */
    public static ArcotLoginActivity openLogin() {
        Host.boot();
        Host.launch(SplashActivity.class);
        return Host.follow(ArcotLoginActivity.class);
    }

    /** Types the user id and password into the login screen and taps Log In. */
    public static void typeAndLogIn(ArcotLoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.edtUserId)).setText(user);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** Marks this device as one the user has logged in from before (the server trusts it). */
    public static void useTrustedDevice(String deviceId) {
        Utility.setSharedPrefStringData(RuntimeEnvironment.getApplication(), "key_device_id", deviceId);
    }

    /** Logs the client in from a device it trusts and returns the dashboard that the loading chain opens. */
    public static DashboardActivity loginAsClient() {
        return loginAs(CLIENT, CLIENT_PASSWORD, CLIENT_DEVICE);
    }

    /** Logs a user in from a device the user trusts and returns the dashboard that the loading chain opens. */
    public static DashboardActivity loginAs(String user, String password, String deviceId) {
        ArcotLoginActivity login = openLogin();
        useTrustedDevice(deviceId);
        typeAndLogIn(login, user, password);
        Host.follow(LoadingActivity.class);
        return Host.follow(DashboardActivity.class);
    }

    /** Logs the client in, taps the drawer item with the given label and returns the screen it opens. */
    public static <T extends Activity> T openFromDrawer(String label, Class<T> screen) {
        tapDrawerItem(loginAsClient(), label);
        return Host.follow(screen);
    }

    /** Taps the drawer item with this label (a group, or a child after tapping its group) as a user does. */
    public static void tapDrawerItem(Activity screen, String label) {
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.navigation_drawer_listview);
        ExpandableListAdapter menu = list.getExpandableListAdapter();
        for (int g = 0; g < menu.getGroupCount(); g++) {
            for (int c = -1; c < menu.getChildrenCount(g); c++) {
                if (label.equals(((MenuItem) (c < 0 ? menu.getGroup(g) : menu.getChild(g, c))).getTitle())) {
                    if (c >= 0 && !list.isGroupExpanded(g)) {
                        tapDrawerItem(screen, ((MenuItem) menu.getGroup(g)).getTitle());
                    }
                    int flat = list.getFlatListPosition(c < 0 ? ExpandableListView.getPackedPositionForGroup(g)
                            : ExpandableListView.getPackedPositionForChild(g, c));
                    list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
                    return;
                }
            }
        }
        throw new AssertionError("No drawer item " + label);
    }

    /** The text the screen shows in the view with this id. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The texts the screen shows, one a line, in layout order. */
    public static String shownText(Activity screen) {
        StringBuilder text = new StringBuilder();
        collect(screen.getWindow().getDecorView(), text);
        return text.toString();
    }

    /** Waits until the screen shows every one of the texts; false when the time runs out first. */
    public static boolean waitForText(final Activity screen, final String... texts) {
        return Host.waitFor(new Host.Condition() {
            @Override
            public boolean met() {
                String shown = shownText(screen);
                for (String text : texts) {
                    if (!shown.contains(text)) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** Waits until the screen shows every one of the texts; fails showing what it shows when they do not come. */
    public static void assertShows(Activity screen, String... texts) {
        if (!waitForText(screen, texts)) {
            throw new AssertionError("Expected " + Arrays.asList(texts) + " on screen, shown:\n" + shownText(screen));
        }
    }

    /** Taps a view at a point of its own, as a finger does. */
    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Turns the device to landscape and returns the screen as recreated for it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T turnToLandscape(T screen) {
        RuntimeEnvironment.setQualifiers("+land");
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        for (Activity shown : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (shown != screen && shown.getClass() == screen.getClass()) {
                return (T) shown;
            }
        }
        return null;
    }

    private static void collect(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
