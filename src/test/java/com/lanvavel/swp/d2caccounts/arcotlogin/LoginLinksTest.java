/*
 * Checks the login screen's links. Forgot Password opens EnrollmentWebViewActivity for a result.
 * Its WebViewClient loads ordinary addresses in place and finishes with RESULT_OK when the
 * portal's login address is requested. The test then hands that result back to the login screen
 * itself and expects a toast. The terms and privacy links each open a dialog whose text must equal
 * the matching raw resource file exactly.
 */
package com.lanvavel.swp.d2caccounts.arcotlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanvavel.swp.d2caccounts.AppFlow;
import com.lanvavel.swp.d2caccounts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import host.Host;

/** The login screen's links: the password reset web page and the terms and privacy texts. */
@RunWith(RobolectricTestRunner.class)
public class LoginLinksTest {

    @Test
    public void forgotPasswordPageReturnsWhenItNavigatesBackToThePortal() {
        ArcotLoginActivity login = AppFlow.openLogin();
        login.findViewById(R.id.txtForgotPassword).performClick();
        assertEquals("Opening the password reset page.", ShadowToast.getTextOfLatestToast());
        // The request is captured before the page is followed, so the result can later be
        // delivered against the same intent.
        Intent request = shadowOf(login).peekNextStartedActivityForResult().intent;
        EnrollmentWebViewActivity page = Host.follow(EnrollmentWebViewActivity.class);
        WebView web = page.findViewById(R.id.webViewMFAEnrollment);
        assertEquals("https://wealth.portal.example", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // onPageFinished runs first, as it would after the initial portal load, before any
        // navigation is tried.
        client.onPageFinished(web, "https://wealth.portal.example");
        // An address outside the portal returns false and loads inside the same WebView, as the
        // next assertion confirms.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://accounts.example/reset"));
        assertEquals("https://accounts.example/reset", shadowOf(web).getLastLoadedUrl());
        // The portal's login address returns true and also finishes the page, which is checked
        // next.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://wealth.portal.example/login"));
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The page's result is not delivered to the login screen unless the test passes it on, so
        // receiveResult feeds the code and intent into the login screen's result handling.
        shadowOf(login).receiveResult(request, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals("Your password has been reset. Please log in with the new password.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void termsAndPrivacyShowTheirRawTexts() throws Exception {
        ArcotLoginActivity login = AppFlow.openLogin();
        showsText(login, R.id.txtTermsConditions, "Terms and Conditions", "terms_and_conditions.txt");
        showsText(login, R.id.txtPrivacyPolicy, "Privacy Policy", "privacy_policy.txt");
    }

    private static void showsText(ArcotLoginActivity login, int link, String title, String file) throws Exception {
        login.findViewById(link).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
        // The file is read as UTF-8 from a relative path, so the test relies on running from the
        // module directory.
        assertEquals(new String(Files.readAllBytes(Paths.get("src/main/res/raw", file)), StandardCharsets.UTF_8),
                ((TextView) dialog.findViewById(R.id.txtDescription)).getText().toString());
        dialog.findViewById(R.id.txtDismiss).performClick();
        // Each dialog must be closed before the next link is clicked, so that getLatestDialog then
        // returns the new dialog.
        assertFalse(dialog.isShowing());
    }
}
