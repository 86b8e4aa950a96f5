/*
 * Checks the client's profile screens: the details read from the server, changing the primary
 * e-mail, and the statement, prospectus and proxy delivery methods. openProfile logs in once per
 * test instance and reopens Profile from the dashboard's footer on each call, so later calls in a
 * test see what earlier saves stored. Saves that succeed end in an alert, which closeDialog reads
 * and dismisses, while refused input shows a toast. openDelivery waits for the progress dialog to
 * close, so the radio group holds the server's current method before the test reads it.
 */
package com.lanvavel.swp.d2caccounts.profile;

import static com.lanvavel.swp.d2caccounts.AppFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanvavel.swp.d2caccounts.AppFlow;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.dashboard.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.Host;

/** Profile from the drawer footer, the primary e-mail change and the delivery method screens, for client jdoe. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Kept across calls within one test so openProfile logs in only once; JUnit 4 creates a new
     * instance for each test method, so every test logs in afresh.
     */
    private DashboardActivity mDashboard;

    @Test
    public void profileShowsClientDetailsPhonesAndEditIcons() {
        ProfileActivity profile = openProfile();
        assertEquals("Jane Doe", text(profile, R.id.profile_name_text));
        assertEquals("100 Main Street, Springfield, IL 62701", text(profile, R.id.profile_address_text));
        assertEquals("jane.doe@example.com", text(profile, R.id.profile_email_address_text));
        LinearLayout phones = (LinearLayout) profile.findViewById(R.id.lly_phone_numbers);
        // Exactly two phone rows, each with a type view and a number view.
        assertEquals(2, phones.getChildCount());
        assertEquals("Mobile (555) 123-4567", phone(phones, 0));
        assertEquals("Home (555) 765-4321", phone(phones, 1));
        // All four edit icons must be visible; isShown also fails when a parent is hidden.
        for (int icon : new int[]{R.id.email_icon, R.id.delivery_icon, R.id.proxy_icon, R.id.prospectus_icon}) {
            assertTrue(profile.findViewById(icon).isShown());
        }
    }

    @Test
    public void changedEmailIsSavedAndShownOnTheProfile() {
        ProfileEmailActivity email = openEmail();
        // The current address appears as the field's hint, not as its text.
        assertEquals("jane.doe@example.com", ((EditText) email.findViewById(R.id.edit_email)).getHint().toString());
        save(email, "jane.new@example.com", "jane.new@example.com");
        // The success alert is dismissed before the screen is expected to be finishing.
        assertEquals(string(R.string.email_update_success), closeDialog());
        assertTrue(email.isFinishing());
        // Profile is reopened so the address is read afresh after the save.
        assertEquals("jane.new@example.com", text(openProfile(), R.id.profile_email_address_text));
    }

    @Test
    public void mismatchedMalformedOrUnchangedEmailIsRefused() {
        ProfileEmailActivity email = openEmail();
        // Each refused save shows a toast and leaves the screen open; all cases run on one screen,
        // each one replacing both fields.
        save(email, "jane.new@example.com", "jane.other@example.com");
        assertEquals(string(R.string.emailId_mismatching), ShadowToast.getTextOfLatestToast());
        save(email, "jane.new@example", "jane.new@example");
        assertEquals(string(R.string.invalid_emailId_format), ShadowToast.getTextOfLatestToast());
        // Mixed case does not hide that the two addresses end differently, so this too counts as a
        // mismatch.
        save(email, "Jane.New@example.com", "Jane.New@example.org");
        assertEquals(string(R.string.emailId_mismatching), ShadowToast.getTextOfLatestToast());
        // Saving the address already on file is refused as unchanged.
        save(email, "jane.doe@example.com", "jane.doe@example.com");
        assertEquals(string(R.string.emailId_not_updated), ShadowToast.getTextOfLatestToast());
        // None of the refusals closes the screen.
        assertFalse(email.isFinishing());
    }

    @Test
    public void statementDeliveryChangeIsSavedAndReadBack() {
        ProfileActivity profile = openProfile();
        ProfileDeliveryMethodsActivity delivery = openDelivery(profile, R.id.delivery_icon);
        // Statement delivery starts as print.
        assertEquals(R.id.rb_print, checked(delivery));
        delivery.findViewById(R.id.rb_electronic).performClick();
        delivery.findViewById(R.id.txt_save).performClick();
        assertEquals(string(R.string.electronic_message), closeDialog());
        assertTrue(delivery.isFinishing());

        // Reopening reads the saved method back: electronic is now checked, and its disclaimer
        // shows.
        delivery = openDelivery(profile, R.id.delivery_icon);
        assertEquals(R.id.rb_electronic, checked(delivery));
        assertTrue(delivery.findViewById(R.id.txt_electronic_disclaimer).isShown());
    }

    @Test
    public void electronicNeedsAnEmailAndPrintDoesNot() {
        ProfileActivity profile = openProfile();
        ProfileDeliveryMethodsActivity prospectus = openDelivery(profile, R.id.prospectus_icon);
        // Prospectus delivery starts as print with the e-mail field hidden; choosing electronic
        // shows the field.
        assertEquals(R.id.rb_print, checked(prospectus));
        assertFalse(prospectus.findViewById(R.id.edit_email).isShown());
        prospectus.findViewById(R.id.rb_electronic).performClick();
        assertTrue(prospectus.findViewById(R.id.edit_email).isShown());
        // Saving electronic with the e-mail field empty is refused with a toast.
        prospectus.findViewById(R.id.txt_save).performClick();
        assertEquals(string(R.string.please_enter_emailId), ShadowToast.getTextOfLatestToast());
        ((EditText) prospectus.findViewById(R.id.edit_email)).setText("jane.funds@example.com");
        prospectus.findViewById(R.id.txt_save).performClick();
        assertEquals(string(R.string.prospectus_method_update_success), closeDialog());
        prospectus = openDelivery(profile, R.id.prospectus_icon);
        assertEquals(R.id.rb_electronic, checked(prospectus));
        // The saved address comes back as the field's hint.
        assertEquals("jane.funds@example.com", ((EditText) prospectus.findViewById(R.id.edit_email)).getHint().toString());

        ProfileDeliveryMethodsActivity proxy = openDelivery(profile, R.id.proxy_icon);
        // Proxy delivery starts with no method chosen; getCheckedRadioButtonId returns -1 when no
        // button in the group is checked.
        assertEquals(-1, checked(proxy));
        proxy.findViewById(R.id.rb_print).performClick();
        // Print keeps the e-mail field hidden, so this save needs no address.
        assertFalse(proxy.findViewById(R.id.edit_email).isShown());
        proxy.findViewById(R.id.txt_save).performClick();
        assertEquals(string(R.string.proxy_method_update_success), closeDialog());
        assertEquals(R.id.rb_print, checked(openDelivery(profile, R.id.proxy_icon)));
    }

    /** Logs in once, taps Profile in the drawer footer and waits until the server's profile shows. */
    private ProfileActivity openProfile() {
        // Logs in on the first call only; later calls reuse the same dashboard.
        if (mDashboard == null) {
            mDashboard = AppFlow.loginAsClient();
        }
        mDashboard.findViewById(R.id.txtProfile).performClick();
        final ProfileActivity profile = Host.follow(ProfileActivity.class);
        // Waits until the name view is filled, since the profile arrives from the server after the
        // screen opens.
        assertTrue(Host.waitFor(() -> text(profile, R.id.profile_name_text).length() > 0));
        return profile;
    }

    private ProfileEmailActivity openEmail() {
        openProfile().findViewById(R.id.email_icon).performClick();
        return Host.follow(ProfileEmailActivity.class);
    }

    /** Taps the edit icon and waits until the screen has read the current method (its progress dialog closes). */
    private static ProfileDeliveryMethodsActivity openDelivery(ProfileActivity profile, int icon) {
        profile.findViewById(icon).performClick();
        ProfileDeliveryMethodsActivity delivery = Host.follow(ProfileDeliveryMethodsActivity.class);
        // While the screen reads the method, its latest dialog is the progress dialog; once that
        // is hidden, the radio group holds the server's value.
        assertTrue(Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        return delivery;
    }

    private static void save(ProfileEmailActivity email, String address, String confirm) {
        ((EditText) email.findViewById(R.id.edit_email)).setText(address);
        ((EditText) email.findViewById(R.id.edit_confirm_email)).setText(confirm);
        // Both fields are filled before the tap, since the screen checks them when saving.
        email.findViewById(R.id.txt_save).performClick();
    }

    /** Waits for the result dialog, taps OK and returns the message it showed. */
    private static String closeDialog() {
        // Clearing earlier alerts first means the wait can pass only on the alert this save shows,
        // not on an older one.
        ShadowAlertDialog.reset();
        assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the button's handler and anything it posts before the caller
        // checks, such as whether the screen is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    private static int checked(ProfileDeliveryMethodsActivity delivery) {
        // Returns -1 while no delivery method is checked.
        return ((RadioGroup) delivery.findViewById(R.id.rg_delivery_methods)).getCheckedRadioButtonId();
    }

    private static String phone(LinearLayout phones, int row) {
        // Joins a row's type and number with a space, as in "Mobile (555) 123-4567".
        return ((TextView) phones.getChildAt(row).findViewById(R.id.profile_phone_type)).getText() + " "
                + ((TextView) phones.getChildAt(row).findViewById(R.id.profile_phone_number)).getText();
    }

    private static String string(int id) {
        // Expected messages are read from the application's resources, so they follow any change
        // to those strings.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
