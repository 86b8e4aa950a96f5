/*
 * Logs the client in and opens Contact Us from the drawer footer. It checks the firm's name, phone
 * and email, then waits for two advisor rows to be added to lly_dsr. Taps on the firm's phone,
 * website and email and on the second advisor's phone are each checked against the next activity
 * intent Robolectric recorded, compared as action and data.
 */
package com.lanvavel.swp.d2caccounts.contactus;

import static com.lanvavel.swp.d2caccounts.AppFlow.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavel.swp.d2caccounts.AppFlow;
import com.lanvavel.swp.d2caccounts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;

/** Contact Us from the drawer footer: the firm's contact from its branding, with dial, mail and web intents, and the advisors from the server. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

    @Test
    public void firmContactAndAdvisorsOpenDialMailAndWeb() {
        AppFlow.loginAsClient().findViewById(R.id.txtContactUs).performClick();
        final ContactUsActivity contact = Host.follow(ContactUsActivity.class);
        assertEquals("Summit Wealth Partners", text(contact, R.id.contact_us_name_text));
        assertEquals("(555) 200-3000", text(contact, R.id.contact_us_phone_text));
        assertEquals("service@summitwealth.example", text(contact, R.id.contact_us_email_text));

        final LinearLayout advisors = (LinearLayout) contact.findViewById(R.id.lly_dsr);
        // The result of waitFor is not asserted; if the advisor rows never arrive, the getChildAt
        // reads below fail instead.
        Host.waitFor(() -> advisors.getChildCount() == 2);
        assertEquals("Alex Morgan", advisor(advisors, 0, R.id.dsr_name_text));
        assertEquals("priya.shah@summitwealth.example", advisor(advisors, 1, R.id.dsr_email_text));

        contact.findViewById(R.id.contact_us_phone_layout).performClick();
        // started() returns the action and data joined by a space, so this compares both in one
        // string.
        assertEquals(Intent.ACTION_DIAL + " tel:(555) 200-3000", started());
        contact.findViewById(R.id.contact_us_website_text).performClick();
        assertEquals(Intent.ACTION_VIEW + " http://www.summitwealth.example", started());
        contact.findViewById(R.id.contact_us_email_layout).performClick();
        // The email tap starts a chooser, and the mail intent it wraps sits in EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The data string is decoded before comparison, since a mailto address can be
        // percent-encoded.
        assertEquals(Intent.ACTION_SENDTO + " mailto:service@summitwealth.example", mail.getAction() + " " + Uri.decode(mail.getDataString()));
        advisors.getChildAt(1).findViewById(R.id.dsr_phone_number_text).performClick();
        assertEquals(Intent.ACTION_DIAL + " tel:(555) 200-3011", started());
    }

    private static String advisor(LinearLayout advisors, int row, int id) {
        return ((TextView) advisors.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Each call takes the next intent off the application's queue of started activities, so the
     * checks must follow the same order as the taps.
     */
    private static String started() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent.getAction() + " " + intent.getData();
    }
}
