/*
 * Drives the login screen. It chooses between fingerprint login, PIN login and password login from
 * stored preferences, and starts password provisioning. onCreate binds the views and labels. Each
 * onResume reads the saved user, PIN and fingerprint flags and decides what to show: the
 * fingerprint dialog, a redirect to PinLoginActivity, the enable-touch-ID or reset-PIN button, or
 * a wipe of stored data. Public static flags, set outside this file, persist across instances and
 * steer those branches. The login button hands credentials to MFAOps, which reports failures back
 * through getMfaResponse. Other clicks open ValidatePasswordActivity, the enrollment web view or a
 * disclaimer text dialog.
 */
package com.lanvavel.swp.d2caccounts.arcotlogin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvavel.swp.d2caccounts.D2CApplication;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.loading.OboActivity;
import com.lanvavel.swp.d2caccounts.mfa.util.MFAConstants;
import com.lanvavel.swp.d2caccounts.model.Labels;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ArcotLoginActivity extends AppCompatActivity implements IMfaCaller {

    /**
     * all variable declaration
     */
    public static boolean isTouchIdLogin = false;
    /**
     * These static flags live for the whole process and are shared with other classes, so a value
     * set elsewhere changes the next onResume here.
     */
    public static boolean isPinLogin = false;
    public static boolean isCredExpired = false, isPinLoginCancelled = false, isTouchIdCredExpired = false, isTouchIdCredExpiredExit = false, isPinCredExpired = false;
    /**
     * In the expired-fingerprint branch only "" and "400" produce a dialog; any other value shows
     * nothing.
     */
    public static String resultStr = "";
    /**
     * Starts true; when the "400" dialog's OK button sets it to false, the next onResume reopens
     * the fingerprint dialog.
     */
    public static boolean isTouchIdDialogShown = true;
    /**
     * Per instance, so each new activity shows the fingerprint dialog once on its first resume
     * even when the static flag is true.
     */
    public boolean isTouchDialogShownBefore = false;
    private EditText edtUserID, edtPassword;
    private String userId, password, savedUserInPrefs;
    private boolean fourDigitPinSet, fpPermissionSet;
    private fp_dialog fpDialog;
    private AlertDialog alertDialog;
    private TextView txtTermsConditions, txtPrivacyPolicy, txtTouchId;
    private Button btnResetPin, btnEnableTouchId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        com.syletix.apm.common.android.adk.Callback.onCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arcot_login);
        ((D2CApplication) getApplication()).getApplicationComponent().inject(this);
        // Runs after setContentView, because findViewById needs the inflated layout.
        initUi();
    }

    private void initUi() {
        edtUserID = (EditText) findViewById(R.id.edtUserId);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        txtTermsConditions = (TextView) findViewById(R.id.txtTermsConditions);
        txtPrivacyPolicy = (TextView) findViewById(R.id.txtPrivacyPolicy);
        btnResetPin = (Button) findViewById(R.id.btnResetPin);
        btnEnableTouchId = (Button) findViewById(R.id.btnEnableTouchId);
        txtTouchId = (TextView) findViewById(R.id.txtTouchId);

        Labels labels = Utility.getLabels(this);
        txtTermsConditions.setText(labels.getTermsAndCondition());
        txtPrivacyPolicy.setText(labels.getPrivacyPolicy());
    }

    @Override
    protected void onResume() {
        com.syletix.apm.common.android.adk.Callback.onResume(this);
        super.onResume();
        updateUiByReadingPreferenceData();
    }

    private void updateUiByReadingPreferenceData() {
        try {
            savedUserInPrefs = Utility.getSharedPrefStringData(this, "savedUserInPrefs");
            fourDigitPinSet = Utility.getSharedPrefBooleanData(this, "key_four_digit_pin");
            fpPermissionSet = Utility.getSharedPrefBooleanData(this, "fp_bool");

            // Without a saved user, the preferences are wiped at once when neither PIN nor
            // fingerprint was set up; otherwise the security-update alert does the same wipe when
            // its button is pressed.
            if (Utility.isValueNullOrEmpty(savedUserInPrefs)) {
                if (!fourDigitPinSet && !fpPermissionSet) {
                    String skipUpdateVersion = Utility.getSharedPrefStringData(this, "key_skip_update_version");
                    // The skip-update version is read before the wipe and written back afterwards,
                    // so it is the one value that survives.
                    Utility.clearSharedPrefData(this);
                    if (!Utility.isValueNullOrEmpty(skipUpdateVersion))
                        Utility.setSharedPrefStringData(this, "key_skip_update_version", skipUpdateVersion);
                } else {
                    showSecurityUpdateAlert();
                }
            } else {
                if (fpPermissionSet) {//user enabled finger print login setup into shared preference
                    /*Wipe off the PIN login flag*/
                    Utility.setSharedPrefBooleanData(this, "key_four_digit_pin", false);
                    if (Utility.provideBiometricAuthStatus(this)) {//check device enable finger print along with keyguard
                        txtTouchId.setVisibility(View.VISIBLE);
                        btnResetPin.setVisibility(View.GONE);
                        isTouchIdLogin = true;
                        // An expired fingerprint credential shows a dialog here instead of the
                        // fingerprint prompt.
                        if (isTouchIdCredExpired) {
                            if (ArcotLoginActivity.isTouchIdCredExpiredExit) {
                                // finish() only schedules the close, so the dialog code below
                                // still runs in this pass.
                                finish();
                                isTouchIdCredExpiredExit = false;
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(ArcotLoginActivity.this);
                            builder.setTitle(R.string.app_name);
                            try {
                                // only an empty result or "400" shows a dialog
                                if (resultStr.equals("") || resultStr.equals("400")) {
                                    if (resultStr.equals("400")) {
                                        if (fpDialog != null) fpDialog.dismiss();
                                        if (alertDialog != null && alertDialog.isShowing())
                                            alertDialog.dismiss();
                                        // For "400", pressing OK clears isTouchIdCredExpired and
                                        // isTouchIdDialogShown, so the next onResume takes the
                                        // else branch and reopens the fingerprint dialog.
                                        builder.setMessage(R.string.creds_expired);
                                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                isTouchIdCredExpired = false;
                                                isTouchIdDialogShown = false;
                                                dialog.cancel();
                                            }
                                        });
                                    } else {
                                        if (alertDialog != null && alertDialog.isShowing())
                                            alertDialog.dismiss();
                                        // For an empty result the flags are left as they are, so
                                        // each later resume shows this failure dialog again while
                                        // the credential stays marked expired.
                                        builder.setMessage(R.string.serviceFailure);
                                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        });
                                    }
                                    // The dialog is kept in a field so that the next pass and
                                    // onDestroy can dismiss it.
                                    alertDialog = builder.create();
                                    alertDialog.show();
                                    Utility.vibrateWhenAda(this);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (!isTouchIdDialogShown) {
                                // showTouchIdDialog sets isTouchDialogShownBefore, so when both
                                // checks would pass only the first call runs and the dialog opens
                                // once.
                                showTouchIdDialog();
                            }
                            if (!isTouchDialogShownBefore) {//show only for the first time
                                showTouchIdDialog();
                            }
                        }
                    } else {
                        // The device no longer supports biometrics, so the screen falls back to
                        // PIN reset. Clearing fp_bool keeps later resumes out of this branch.
                        txtTouchId.setVisibility(View.GONE);
                        btnResetPin.setVisibility(View.VISIBLE);
                        btnEnableTouchId.setVisibility(View.GONE);
                        Utility.setSharedPrefBooleanData(this, "fp_bool", false);
                    }
                } else if (fourDigitPinSet) {
                    if (Utility.provideBiometricAuthStatus(this)) {
                        btnResetPin.setVisibility(View.GONE);
                        btnEnableTouchId.setVisibility(View.VISIBLE);
                    } else {
                        btnResetPin.setVisibility(View.VISIBLE);
                        btnEnableTouchId.setVisibility(View.GONE);
                    }
                    txtTouchId.setVisibility(View.GONE);

                    // A cancelled PIN login keeps the user on this screen instead of redirecting
                    // again.
                    if (!isPinLoginCancelled) {
                        isPinLogin = true;
                        // Expiry is consumed on one resume, so the flag is reset and the following
                        // resume redirects as usual.
                        if (isPinCredExpired) {
                            isPinCredExpired = false;
                        } else if (!Utility.provideBiometricAuthStatus(this)) {//if device has no finger print support
                            // Only devices without biometric support are sent straight to PIN
                            // login; on other devices the user stays here and sees the
                            // enable-touch-ID button.
                            Intent pinLogin = new Intent(getApplicationContext(), PinLoginActivity.class);
                            startActivity(pinLogin);
                            finish();
                        }
                    }
                } else if (!Utility.isValueNullOrEmpty(savedUserInPrefs)) {
                    /*for the first time, once he logs in successfully, only UI should display enable touch id or reset pin based on device support
                      He can enable them based on his choice, else its gone from the app*/
                    if (Utility.provideBiometricAuthStatus(this)) {//check device enable finger print along with keyguard
                        btnEnableTouchId.setVisibility(View.VISIBLE);
                        btnResetPin.setVisibility(View.GONE);
                    } else {
                        btnResetPin.setVisibility(View.VISIBLE);
                        btnEnableTouchId.setVisibility(View.GONE);
                    }
                    txtTouchId.setVisibility(View.GONE);
                } else {
                    btnEnableTouchId.setVisibility(View.GONE);
                    btnResetPin.setVisibility(View.GONE);
                }
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The OK handler repeats the wipe from updateUiByReadingPreferenceData, again carrying the
     * skip-update version across it.
     */
    private void showSecurityUpdateAlert() {
        DialogInterface.OnClickListener positiveOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                    String skipUpdateVersion = Utility.getSharedPrefStringData(ArcotLoginActivity.this, "key_skip_update_version");
                    Utility.clearSharedPrefData(ArcotLoginActivity.this);
                    if (!Utility.isValueNullOrEmpty(skipUpdateVersion))
                        Utility.setSharedPrefStringData(ArcotLoginActivity.this, "key_skip_update_version", skipUpdateVersion);
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Utility.showDialog(this, R.string.app_name, R.string.securityUpdatesMsg, positiveOnClickListener);
    }

    @Override
    protected void onStop() {
        com.syletix.apm.common.android.adk.Callback.onStop(this);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onClick(View v) {
        // Dispatches on the clicked view's id, and ids not listed do nothing.
        switch (v.getId()) {
            case R.id.txtForgotPassword:
                Utility.showToastMessage(this, R.string.webViewAlert);
                // Request code FYP_CODE picks the password-reset toast in onActivityResult, and
                // ENROLLMENT_CODE picks the enrollment toast.
                goToEnrollmentWebView(MFAConstants.FYP_CODE);
                break;

            case R.id.txtTouchId:
                // Setting the static flag first stops onResume from reopening the dialog on its
                // own.
                isTouchIdDialogShown = true;
                showTouchIdDialog();
                break;

            case R.id.btnLogin:
                if (Utility.isNetworkAvailable(this)) {
                    provisionAccount();
                } else {
                    Utility.showDialog(this, R.string.internet_connection);
                }
                break;

            case R.id.btnResetPin:
                // The flowType string is passed unchanged to ValidatePasswordActivity together
                // with the saved user.
                goToValidatePassword("createOrResetPIN");
                break;

            case R.id.btnEnableTouchId:
                goToValidatePassword("enableTouchId");
                break;

            case R.id.txtTermsConditions:
                // The dialog body is the whole raw resource read into a string; on a read failure
                // it is empty.
                showTermsConditionsPrivacyPolicyDialog(Utility.getResourceString(this, R.string.terms_conditions), getDisclaimerText(R.raw.terms_and_conditions));
                break;

            case R.id.txtPrivacyPolicy:
                showTermsConditionsPrivacyPolicyDialog(Utility.getResourceString(this, R.string.privacy_policy), getDisclaimerText(R.raw.privacy_policy));
                break;
        }
    }

    private void goToValidatePassword(String flowType) {
        Intent intent = new Intent(this, ValidatePasswordActivity.class);
        intent.putExtra("savedUserInPrefs", savedUserInPrefs);
        intent.putExtra("flowType", flowType);
        startActivity(intent);
    }

    private void goToEnrollmentWebView(int requestCode) {
        Intent intent = new Intent(this, EnrollmentWebViewActivity.class);
        // The request code returns unchanged in onActivityResult, where it selects the success
        // toast.
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Any result other than RESULT_OK, including a back-press cancel, shows the
            // service-failure toast whatever the request code.
            if (resultCode == RESULT_OK) {
                if (requestCode == MFAConstants.ENROLLMENT_CODE) {
                    Utility.showToastMessage(this, R.string.enrollment_success);
                } else if (requestCode == MFAConstants.FYP_CODE) {
                    Utility.showToastMessage(this, R.string.pwd_rest_msg);
                }
            } else
                Utility.showToastMessage(this, R.string.serviceFailure);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showTouchIdDialog() {
        // Set before the dialog opens so the duplicate check in onResume sees it.
        isTouchDialogShownBefore = true;
        fpDialog = new fp_dialog(ArcotLoginActivity.this);
        fpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        fpDialog.show();
        Utility.vibrateWhenAda(this);
    }

    private void provisionAccount() {
        try {
            // Both values are trimmed, so input made only of spaces counts as empty and shows the
            // invalid-combination dialog.
            userId = edtUserID.getText().toString().trim();
            password = edtPassword.getText().toString().trim();
            if (!Utility.isValueNullOrEmpty(userId) && !Utility.isValueNullOrEmpty(password)) {
                // Clears session data from any earlier login before provisioning begins.
                Utility.clearSharedPrefInsideData(this);
                D2CApplication.getInstance().clearUserSelectionData();
                OboActivity.mQuery = null;
                // The activity is passed both as context and as IMfaCaller, so results arrive in
                // getMfaResponse.
                MFAOps mfaOps = new MFAOps(this, this);
                mfaOps.provisionAccount(userId, password, "");
            } else {
                Utility.showDialog(this, R.string.app_name, R.string.invalid_combination_userid_password);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a non-cancelable dialog with the given title and text.
     */
    private void showTermsConditionsPrivacyPolicyDialog(String dialogTitle, String description) {
        final Dialog termsDialog = new Dialog(this);
        //to remove normal dialog title bar (not needed), we need this at the top of all dialog
        termsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        termsDialog.setContentView(R.layout.dialog_termsconditions_privacypolicy);
        termsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With both settings off, the back key and outside taps cannot close the dialog; only
        // txtDismiss can.
        termsDialog.setCancelable(false);
        termsDialog.setCanceledOnTouchOutside(false);

        TextView txtTitle = (TextView) termsDialog.findViewById(R.id.txtTitle);
        TextView txtDescription = (TextView) termsDialog.findViewById(R.id.txtDescription);
        TextView txtDismiss = (TextView) termsDialog.findViewById(R.id.txtDismiss);

        txtTitle.setText(dialogTitle);
        txtDescription.setText(description);

        txtDismiss.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                com.syletix.apm.common.android.adk.Callback.onClick_ENTER(v);
                termsDialog.dismiss();
                com.syletix.apm.common.android.adk.Callback.onClick_EXIT();
            }
        });
        termsDialog.show();
        Utility.vibrateWhenAda(this);
    }

    private String getDisclaimerText(int rawObjectID) {
        // Returned unchanged when reading fails, so callers get "" rather than null.
        String TC = "";
        BufferedReader reader = null;
        try {
            InputStream is = getResources().openRawResource(rawObjectID);
            reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder text = new StringBuilder();
            String line;
            // readLine strips line terminators and a '\n' is appended after every line, so
            // "a\r\nb" becomes "a\nb\n".
            while ((line = reader.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            TC = text.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the reader also closes the raw resource stream beneath it.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return TC;
    }

    private void resetEditText() {
        edtPassword.setText("");
    }

    @Override
    public void getMfaResponse(String string) {
        // "400" and "208" mean rejected credentials and "" means a service failure; in both cases
        // the password field is cleared. Any other code is ignored here.
        if (string.equals("400") || string.equals("208")) {
            resetEditText();
            Utility.showDialog(this, R.string.app_name, R.string.invalid_combination_userid_password);
        } else if (string.equals("")) {
            resetEditText();
            Utility.showDialog(this, R.string.app_name, R.string.serviceFailure);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing both dialogs here keeps their windows from outliving the activity.
        if (fpDialog != null)
            if (fpDialog.isShowing())
                fpDialog.dismiss();
        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();
    }

    @Override
    public void onPause() {
        // Like the other lifecycle overrides here, it calls the Callback hook before the
        // superclass method.
        com.syletix.apm.common.android.adk.Callback.onPause(this);
        super.onPause();
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        com.syletix.apm.common.android.adk.Callback.onPostCreate(this);
        super.onPostCreate(bundle);
    }

    @Override
    public void onPostResume() {
        com.syletix.apm.common.android.adk.Callback.onPostResume(this);
        super.onPostResume();
    }

    @Override
    public void onRestart() {
        com.syletix.apm.common.android.adk.Callback.onRestart(this);
        super.onRestart();
    }

    @Override
    public void onStart() {
        com.syletix.apm.common.android.adk.Callback.onStart(this);
        super.onStart();
    }
}
