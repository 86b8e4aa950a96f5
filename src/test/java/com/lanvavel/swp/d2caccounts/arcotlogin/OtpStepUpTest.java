/*
 * Walks a one-time-code step-up for a user on a new device. The authorization screen shows a
 * masked email and, once Phone is selected, a masked phone number. A code is sent by text and then
 * resent by voice, and the earlier text code is refused while the newer voice code is accepted.
 * After that the PIN offer is declined, which leads to loading.
 */
package com.lanvavel.swp.d2caccounts.arcotlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import com.lanvavel.swp.d2caccounts.AppFlow;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.loading.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import host.Host;

/** One-time-code step-up on a device the user has not logged in from. */
@RunWith(RobolectricTestRunner.class)
public class OtpStepUpTest {

    @Test
    public void codeFromThePhoneLogsInAfterAWrongOne() {
        AuthorizationActivity auth = AppFlow.stepUp();
        assertEquals("For your security, choose where to receive a one-time code.", AppFlow.text(auth, R.id.txtStepUpAuthHeaderMsg));
        assertEquals("Email to s*****e@example.com", AppFlow.text(auth, R.id.txtTruncatedEmail));
        auth.findViewById(R.id.radioPhoneOption).performClick();
        // The masked phone number is checked only after the phone option is selected.
        assertEquals("Phone XXX-XXX-6543", AppFlow.text(auth, R.id.txtTruncatedPhoneNumber));
        auth.findViewById(R.id.btnSendOtpToPhone).performClick();
        // Each send is awaited through its toast before lastOtp is read, so the code read belongs
        // to that send.
        assertTrue(Host.waitFor(() -> "A new code has been sent by text".equals(ShadowToast.getTextOfLatestToast())));
        String texted = Backend.lastOtp(AppFlow.STEP_UP_USER);
        auth.findViewById(R.id.radioVoiceOtp).performClick();
        auth.findViewById(R.id.textViewResendOtp).performClick();
        assertTrue(Host.waitFor(() -> "A new code has been sent by voice".equals(ShadowToast.getTextOfLatestToast())));
        String code = Backend.lastOtp(AppFlow.STEP_UP_USER);
        // The two codes must differ, or the wrong-code check below would prove nothing.
        assertNotEquals(texted, code);

        AppFlow.enterCode(auth, texted);
        // Sending the superseded code clears the password field; waiting for that ensures the
        // server has replied before the dialog is read.
        assertTrue(Host.waitFor(() -> AppFlow.text(auth, R.id.edtPassword).isEmpty()));
        assertEquals("The code you entered is not valid.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        AppFlow.enterCode(auth, code);
        assertTrue(Host.waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .equals("Would you like to set up a 4-digit PIN for faster login?")));
        // The negative button declines the PIN setup offer.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNotNull(Host.follow(LoadingActivity.class));
    }
}
