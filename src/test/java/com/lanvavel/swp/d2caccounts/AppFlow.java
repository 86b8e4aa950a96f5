package com.lanvavel.swp.d2caccounts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import com.lanvavel.swp.d2caccounts.arcotlogin.AuthorizationActivity;
import com.lanvavel.swp.d2caccounts.arcotlogin.SplashActivity;
import com.lanvavel.swp.d2caccounts.arcotlogin.ValidatePasswordActivity;
import com.lanvavel.swp.d2caccounts.dashboard.DashboardActivity;
import com.lanvavel.swp.d2caccounts.hmmii.piechart.PieChartView;
import com.lanvavel.swp.d2caccounts.loading.LoadingActivity;
import com.lanvavel.swp.d2caccounts.loading.OboActivity;
import com.lanvavel.swp.d2caccounts.model.MenuItem;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import host.Host;

/** Test helper: runs the app from its launcher as a user does, against the backend stand-in. */
public final class AppFlow {

    public static final String CLIENT = "jdoe";
    public static final String CLIENT_PASSWORD = "Welcome1!";
    /** A device id the client trusts in the stand-in's data file. */
    public static final String CLIENT_DEVICE = "DEV-JDOE-PHONE";
    /** A client with no trusted device: logging in asks for a one-time code. */
    public static final String STEP_UP_USER = "slee";
    public static final String STEP_UP_PASSWORD = "Harbor2!";

    private AppFlow() {
    }

    /** Boots the host, launches the app in a new process (its static login state afresh) and returns the login screen. */
    public static ArcotLoginActivity openLogin() {
        Host.boot();
        ArcotLoginActivity.isTouchIdLogin = ArcotLoginActivity.isPinLogin = ArcotLoginActivity.isCredExpired = false;
        ArcotLoginActivity.isPinLoginCancelled = ArcotLoginActivity.isPinCredExpired = false;
        ArcotLoginActivity.isTouchIdCredExpired = ArcotLoginActivity.isTouchIdCredExpiredExit = false;
        ArcotLoginActivity.isTouchIdDialogShown = true;
        return reopenLogin();
    }

    /** Launches the app again on the same device and returns the login screen it opens. */
    public static ArcotLoginActivity reopenLogin() {
        Host.launch(SplashActivity.class);
        return Host.follow(ArcotLoginActivity.class);
    }

    /** Types the user id and password into the login screen and taps Log In. */
    public static void typeAndLogIn(ArcotLoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.edtUserId)).setText(user);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** Re-enters the client's password on the screen that asks for it, taps Continue and returns what it asked. */
    public static String reenterPassword() {
        ValidatePasswordActivity validate = Host.follow(ValidatePasswordActivity.class);
        ((EditText) validate.findViewById(R.id.edtPassword)).setText(CLIENT_PASSWORD);
        validate.findViewById(R.id.btnContinueLogin).performClick();
        return text(validate, R.id.txtPwdValidatorMsg);
    }

    /** Logs the step-up client in on a new device and returns the one-time-code screen it opens. */
    public static AuthorizationActivity stepUp() {
        typeAndLogIn(openLogin(), STEP_UP_USER, STEP_UP_PASSWORD);
        return Host.follow(AuthorizationActivity.class);
    }

    /** Types a one-time code and taps Continue. */
    public static void enterCode(AuthorizationActivity auth, String code) {
        ((EditText) auth.findViewById(R.id.edtPassword)).setText(code);
        auth.findViewById(R.id.btnContinueLogin).performClick();
    }

    /**
     * Restarts the backend stand-in from a copy of its data file with one text replaced, as when the data changes on
     * the server; the device keeps its keystore and preferences.
     */
    public static void restartBackend(String text, String replacement) throws IOException {
        String data = new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), StandardCharsets.UTF_8);
        Path copy = Files.createTempFile("data", ".json");
        Files.write(copy, data.replace(text, replacement).getBytes(StandardCharsets.UTF_8));
        System.setProperty("backend.data", copy.toString());
        try {
            Backend.start().stop();
            Backend.start();
        } finally {
            System.clearProperty("backend.data");
            Files.delete(copy);
        }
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

    /** Logs the advisor amorgan in from the tablet it trusts and returns the client list the loading chain opens. */
    public static OboActivity loginAsAdvisor() {
        ArcotLoginActivity login = openLogin();
        useTrustedDevice("DEV-AMORGAN-TABLET");
        typeAndLogIn(login, "amorgan", "Advisor3!");
        Host.follow(LoadingActivity.class);
        return Host.follow(OboActivity.class);
    }

    /** Logs the client in, taps the drawer item with the given label and returns the screen it opens. */
    public static <T extends Activity> T openFromDrawer(String label, Class<T> screen) {
        tapDrawerItem(loginAsClient(), label);
        return Host.follow(screen);
    }

    /** Taps the drawer item with this label (a group, or a child after tapping its group) as a user does. */
    public static void tapDrawerItem(Activity screen, String label) {
        final ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.navigation_drawer_listview);
        ExpandableListAdapter menu = list.getExpandableListAdapter();
        for (int g = 0; g < menu.getGroupCount(); g++) {
            for (int c = -1; c < menu.getChildrenCount(g); c++) {
                if (label.equals(((MenuItem) (c < 0 ? menu.getGroup(g) : menu.getChild(g, c))).getTitle())) {
                    if (c >= 0 && !list.isGroupExpanded(g)) {
                        tapDrawerItem(screen, ((MenuItem) menu.getGroup(g)).getTitle());
                    }
                    int flat = list.getFlatListPosition(c < 0 ? ExpandableListView.getPackedPositionForGroup(g)
                            : ExpandableListView.getPackedPositionForChild(g, c));
                    list.setSelection(flat); // scrolled into view
                    Host.waitFor(() -> !list.isLayoutRequested());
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
        return shownText(screen.getWindow().getDecorView());
    }

    /** The texts a part of a screen shows, one a line, in layout order. */
    public static String shownText(View part) {
        StringBuilder text = new StringBuilder();
        collect(part, text);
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

    /** The texts the donut draws in its centre: the selected category and its share. */
    public static List<String> donutCentre(PieChartView donut) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(donut.getWidth(), donut.getHeight(), Bitmap.Config.ARGB_8888));
        donut.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            texts.add(drawn.getDrawnTextEvent(i).text);
        }
        return texts;
    }
}
