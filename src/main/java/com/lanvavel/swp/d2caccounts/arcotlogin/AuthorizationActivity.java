/*
 * Runs the one-time-passcode step of login. It reads the user, org, password, flow type and an
 * earlier OTP response from the launching intent, then shows either a passcode entry box or a
 * choice between email and phone delivery. Requests go out through ArcotRestService with this
 * activity as the IAsyncCaller. Replies come back through onComplete, which picks resendOtp or
 * verifyOtp by request URL. A validated passcode leads to getPostRiskDetails, which stores the
 * session token, may re-encrypt the saved credentials for touch or PIN login, and offers
 * fingerprint or PIN setup before the loading screen; failures that end the attempt return to
 * ArcotLoginActivity.
 */
package com.lanvavel.swp.d2caccounts.arcotlogin;

import android.Manifest;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syletix.apm.common.android.adk.Callback;
import com.lanvavel.swp.d2caccounts.D2CApplication;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.loading.LoadingActivity;
import com.lanvavel.swp.d2caccounts.mfa.util.MFAConstants;
import com.lanvavel.swp.d2caccounts.mfa.util.SecureCredentials;
import com.lanvavel.swp.d2caccounts.utils.QLog;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizationActivity extends AppCompatActivity implements IAsyncCaller {
    /**
     * Login values copied from the intent extras in onCreate. userPwd and mobAPIORG are sent as
     * authKey and orgName in the verify request, and all three are joined into the credential
     * string that getPostRiskDetails encrypts.
     */
    private String userName = "";
    private String userPwd = "";
    private String mobAPIORG = "";
    /**
     * transId and pss stay empty unless both extras are present, and they are echoed back
     * unchanged in the verify request.
     */
    private String transId = "";
    private String pss = "";
    /**
     * Holds the trimmed entry from the last Continue tap; it is only read when building the verify
     * request.
     */
    private String otp;
    /**
     * Masked contact values taken from the earlier OTP response and shown beside the email and
     * phone options when those radios are picked.
     */
    private String regUserEmail = "";
    private String regUserPhone = "";
    /**
     * In getPostRiskDetails, "createOrResetPIN" goes straight to PIN setup, and both it and
     * "enableTouchId" allow setup prompts even when a PIN already exists.
     */
    private String flowType = "";
    /**
     * Set by the send buttons and never reset, so switching radios later shows the passcode box
     * only for a channel that was already sent a passcode. The flag is set even if that request
     * fails; Resend does not touch these flags.
     */
    private boolean isEmailOTPIssued = false;
    private boolean isPhoneOTPIssued = false;
    /**
     * private variable for the {@link Button}
     */
    private Button btnContLogin;
    /**
     * private variable for the {@link EditText}
     */
    private EditText edtPassword;
    /**
     * {@link IAsyncCaller} interface variable to pass the results asynchronously
     */
    private IAsyncCaller mIAsyncCaller;
    /**
     * private variable for the {@link TextView}
     */
    private TextView textViewResendOtp, txtStepUpReason, txtTruncatedEmail, txtTruncatedPhoneNumber;
    private RadioButton radioEmailOption, radioPhoneOption, radioTextOtp, radioVoiceOtp;
    private LinearLayout otpChoiceLayout, emailLayout, phoneLayout, otpInputLayout;

    /**
     * SecureCredentials injects encryption logic methods
     */
    @Inject
    SecureCredentials secureCredentials;

    private Button btnSendOtpToEmail;
    private Button btnSendOtpToPhone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // In this and the other lifecycle overrides, the Callback call comes before the framework
        // method.
        Callback.onCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization);
        ((D2CApplication) getApplication()).getApplicationComponent().inject(this);

        // Extras are read without a null check, so the starting intent must carry them.
        Bundle getUserDetails = getIntent().getExtras();
        userName = getUserDetails.getString("user");
        mobAPIORG = getUserDetails.getString("org");
        userPwd = getUserDetails.getString("pwd");
        flowType = getUserDetails.getString("flowType");
        String sendOTP = getUserDetails.getString("otp_response");
        // Both transactionId and pss must be present to replace the empty defaults; if only one is
        // given, both stay empty.
        if (getUserDetails.getString("transactionId") != null && getUserDetails.getString("pss") != null) {
            transId = getUserDetails.getString("transactionId");
            pss = getUserDetails.getString("pss");
        }
        // Because the caller is this activity, every ArcotRestService result started here comes
        // back to onComplete.
        mIAsyncCaller = this;
        initUi();
        // checkOtpType must run after initUi because it changes the visibility and text of views
        // looked up there.
        checkOtpType(sendOTP);
    }

    /**
     * To initialize the user interface
     */
    private void initUi() {
        txtStepUpReason = (TextView) findViewById(R.id.txtStepUpAuthHeaderMsg);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        btnContLogin = (Button) findViewById(R.id.btnContinueLogin);
        textViewResendOtp = (TextView) findViewById(R.id.textViewResendOtp);
        txtTruncatedEmail = (TextView) findViewById(R.id.txtTruncatedEmail);
        txtTruncatedPhoneNumber = (TextView) findViewById(R.id.txtTruncatedPhoneNumber);
        btnSendOtpToEmail = (Button) findViewById(R.id.btnSendOtpToEmail);
        btnSendOtpToPhone = (Button) findViewById(R.id.btnSendOtpToPhone);
        otpInputLayout = (LinearLayout) findViewById(R.id.otpInputLayout);
        otpChoiceLayout = (LinearLayout) findViewById(R.id.otpChoiceLayout);
        emailLayout = (LinearLayout) findViewById(R.id.emailLayout);
        phoneLayout = (LinearLayout) findViewById(R.id.phoneLayout);
        radioEmailOption = (RadioButton) findViewById(R.id.radioEmailOption);
        radioPhoneOption = (RadioButton) findViewById(R.id.radioPhoneOption);
        radioTextOtp = (RadioButton) findViewById(R.id.radioTextOtp);
        radioVoiceOtp = (RadioButton) findViewById(R.id.radioVoiceOtp);
        btnSendOtpToEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback.onClick_ENTER(v);

                // Sends the passcode by email, then marks the email channel as issued so the radio
                // handler will show the entry box for it later.
                sendOtpToOptionProvided("email");
                isEmailOTPIssued = true;
                Callback.onClick_EXIT();
            }
        });

        btnSendOtpToPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback.onClick_ENTER(v);
                // If neither text nor voice is checked, the type stays empty and
                // sendOtpToOptionProvided then posts an empty body without showing the entry box.
                String otpChoiceType = "";
                if (radioTextOtp.isChecked())
                    otpChoiceType = "text";
                else if (radioVoiceOtp.isChecked())
                    otpChoiceType = "voice";

                sendOtpToOptionProvided(otpChoiceType);
                isPhoneOTPIssued = true;
                Callback.onClick_EXIT();
            }
        });

        radioEmailOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback.onClick_ENTER(v);
                // Switching to email hides the phone panel and refreshes the masked address. The
                // entry box shows only if an email passcode was already sent from this screen.
                emailLayout.setVisibility(View.VISIBLE);
                phoneLayout.setVisibility(View.GONE);
                txtTruncatedEmail.setText(Utility.getResourceString(AuthorizationActivity.this, R.string.registeredEmailText) + " " + regUserEmail);
                if (isEmailOTPIssued)
                    otpInputLayout.setVisibility(View.VISIBLE);
                else
                    otpInputLayout.setVisibility(View.GONE);
                Callback.onClick_EXIT();
            }
        });

        radioPhoneOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback.onClick_ENTER(v);
                emailLayout.setVisibility(View.GONE);
                phoneLayout.setVisibility(View.VISIBLE);
                // Selecting phone always resets the delivery mode to text, so voice must be picked
                // again after each switch to phone.
                radioTextOtp.setChecked(true);
                txtTruncatedPhoneNumber.setText(Utility.getResourceString(AuthorizationActivity.this, R.string.registeredPhoneText) + " " + regUserPhone);
                if (isPhoneOTPIssued)
                    otpInputLayout.setVisibility(View.VISIBLE);
                else
                    otpInputLayout.setVisibility(View.GONE);
                Callback.onClick_EXIT();
            }
        });

        textViewResendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Callback.onClick_ENTER(view);
                try {
                    String otpChoiceType = "";
                    // The resend channel is taken from the current radio state: email, or for
                    // phone the text or voice mode. With nothing checked, an empty type is sent.
                    if (radioEmailOption.isChecked())
                        otpChoiceType = "email";
                    else if (radioPhoneOption.isChecked()) {
                        if (radioTextOtp.isChecked())
                            otpChoiceType = "text";
                        else if (radioVoiceOtp.isChecked())
                            otpChoiceType = "voice";
                    }

                    sendOtpToOptionProvided(otpChoiceType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Callback.onClick_EXIT();
            }
        });


        btnContLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback.onClick_ENTER(v);
                // Network is checked first; without it only a dialog shows and no request is made.
                if (Utility.isNetworkAvailable(AuthorizationActivity.this)) {
                    otp = edtPassword.getText().toString().trim();
                    // A blank or whitespace-only entry is rejected here: the field is cleared and
                    // the invalid-OTP dialog shown, with no request.
                    if (!"".equals(otp)) {
                        try {
                            JSONObject paramsValidateOtpJsonObject = new JSONObject();
                            paramsValidateOtpJsonObject.put("userName", userName);
                            paramsValidateOtpJsonObject.put("orgName", mobAPIORG);
                            paramsValidateOtpJsonObject.put("authKey", userPwd);
                            paramsValidateOtpJsonObject.put("otp", otp);
                            paramsValidateOtpJsonObject.put("transId", transId);
                            paramsValidateOtpJsonObject.put("pss", pss);
                            // The URL is passed to both the constructor and execute. onComplete
                            // matches that exact string to route the reply to verifyOtp.
                            new ArcotRestService(AuthorizationActivity.this, "https://login.example/ArcotMobAuthRestServices/verifyOtp", mIAsyncCaller).execute("https://login.example/ArcotMobAuthRestServices/verifyOtp", paramsValidateOtpJsonObject.toString());
                        } catch (JSONException jsone) {
                            jsone.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        resetEditText();
                        Utility.showDialog(AuthorizationActivity.this, R.string.app_name, R.string.invalidOTP);
                    }
                } else {
                    Utility.showDialog(AuthorizationActivity.this, R.string.internet_connection);
                }
                Callback.onClick_EXIT();
            }
        });
    }

    /**
     * Chooses the starting panel from the OTP response passed in the intent. A null, empty or
     * "204" value leaves the layout as inflated. If the JSON has otptype, a passcode has already
     * gone out, so the entry box shows and the header names that type. Otherwise, if it has email
     * or phone, the choice panel shows with the email panel open, and the masked contacts are kept
     * for the radio handlers. JSON without any of these keys changes nothing, and parse errors are
     * only printed.
     */
    private void checkOtpType(String sendOtp) {
        try {
            if (sendOtp != null && !sendOtp.isEmpty() && !sendOtp.equalsIgnoreCase("204")) {
                JSONObject otpResp = new JSONObject(sendOtp);
                if (otpResp.has("otptype")) {
                    otpInputLayout.setVisibility(View.VISIBLE);
                    otpChoiceLayout.setVisibility(View.GONE);
                    String otptype = otpResp.optString("otptype");
                    txtStepUpReason.setText(Utility.getResourceString(AuthorizationActivity.this, R.string.step_up_auth_header_msg) + " " + otptype);
                } else if (otpResp.has("email") || otpResp.has("phone")) {
                    otpInputLayout.setVisibility(View.GONE);
                    otpChoiceLayout.setVisibility(View.VISIBLE);
                    txtStepUpReason.setText("" + Utility.getResourceString(AuthorizationActivity.this, R.string.otpChoiceSecurityMsg));
                    regUserEmail = otpResp.optString("email");
                    regUserPhone = otpResp.optString("phone");
                    emailLayout.setVisibility(View.VISIBLE);
                    phoneLayout.setVisibility(View.GONE);
                    txtTruncatedEmail.setText(Utility.getResourceString(AuthorizationActivity.this, R.string.registeredEmailText) + " " + regUserEmail);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * This method is mandatory from IAsyncCaller interface.
     *
     * @param requestUrl
     * @param response
     */
    @Override
    public void onComplete(String requestUrl, String response) {
        // Results are routed by exact URL string; a null URL or any other URL is ignored.
        if (requestUrl != null) {
            switch (requestUrl) {
                case "https://login.example/ArcotMobAuthRestServices/verifyOtp":
                    verifyOtp(response);
                    break;
                case "https://login.example/ArcotMobAuthRestServices/resendOtp":
                    resendOtp(response);
                    break;
            }
        }
    }

    /**
     * To handle the response of the resend otp request
     *
     * @param response
     */

    private void resendOtp(String response) {
        try {
            // The reply nests its status inside the string field otp_response, which is parsed as
            // a second JSON object. Only OTPSTATUS "success" gives feedback, a toast naming the
            // otptype; any other status or a parse failure is silent.
            JSONObject resendOtpJsonObject = new JSONObject(response);
            JSONObject otpUserDetailsJsonObject = new JSONObject(resendOtpJsonObject.optString("otp_response"));
            if ("success".equals(otpUserDetailsJsonObject.optString("OTPSTATUS"))) {
                Utility.showToastMessage(AuthorizationActivity.this, Utility.getResourceString(AuthorizationActivity.this, R.string.resendOtpMsg) + " " + otpUserDetailsJsonObject.optString("otptype"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * To verify the validity of the otp given by the user
     *
     * @param response
     */

    private void verifyOtp(String response) {
        try {
            // A null or empty response does nothing, leaving the user on this screen to try again.
            if (!Utility.isValueNullOrEmpty(response)) {
                JSONObject verifyOtpJsonObject = new JSONObject(response);
                // Here the status value is the regex and the literal is the input, so a status of
                // exactly OTP_Validated passes this test.
                if ("OTP_Validated".matches(verifyOtpJsonObject.optString("OTPStatus"))) {
                    JSONObject paramsPostRiskJsonObject = new JSONObject();
                    paramsPostRiskJsonObject.put("transactionId", transId);
                    paramsPostRiskJsonObject.put("secondaryAuthenticationStatus", "true");
                    getPostRiskDetails(verifyOtpJsonObject);
                } else if ("5700".matches(verifyOtpJsonObject.optString("OTPStatus").split(":")[0])) {
                    DialogInterface.OnClickListener positiveOnClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            resetEditText();
                            navigateToLogin();
                        }
                    };
                    Utility.showDialog(AuthorizationActivity.this, R.string.app_name, verifyOtpJsonObject.optString("OTPStatus").split(":")[1], positiveOnClickListener);
                } else {
                    // Any other status counts as a wrong passcode: the field is cleared and the
                    // invalid-OTP dialog shown, keeping the user here to retry.
                    resetEditText();
                    Utility.showDialog(AuthorizationActivity.this, R.string.app_name, R.string.invalidOTP);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * To get the post risk details of the user
     *
     * @param verifyOtpJsonObject
     */
    private void getPostRiskDetails(JSONObject verifyOtpJsonObject) {
        try {
            // Without an SMSession token login cannot finish, and the dialog's button returns to
            // login. SMAUTHREASON "20" picks the password-expiry message; any other value shows
            // the missing-token message.
            String smToken = verifyOtpJsonObject.optString("SMSession");
            if (Utility.isValueNullOrEmpty(smToken)) {
                DialogInterface.OnClickListener positiveOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        navigateToLogin();
                    }
                };
                if (verifyOtpJsonObject.optString("SMAUTHREASON").equals("20")) {
                    Utility.showDialog(AuthorizationActivity.this, R.string.app_name, R.string.password_expiry_message, positiveOnClickListener);
                } else {
                    Utility.showDialog(AuthorizationActivity.this, R.string.app_name, R.string.token_missing_error, positiveOnClickListener);
                }
            } else {
                // With a token, the token and user name are written to shared preferences before
                // any prompt or navigation.
                Utility.setSharedPrefStringData(this, "key_smtoken", smToken);
                Utility.setSharedPrefStringData(this, "savedUserInPrefs", userName);

                // Credentials are joined as user,password,org. The touch-ID path encrypts them
                // with MFAConstants.secKey and the PIN path with the PIN typed on
                // PinLoginActivity. The static login flags and the typed PIN are cleared only when
                // encryption succeeds, so a failure leaves them set.
                String UserCred = userName + "," + userPwd + "," + mobAPIORG;
                if (ArcotLoginActivity.isTouchIdLogin) {
                    if (secureCredentials.cipherUserCredsWithSecretPIN(MFAConstants.secKey, UserCred)) {
                        ArcotLoginActivity.isTouchIdLogin = false;
                        ArcotLoginActivity.isCredExpired = false;
                    }
                } else if (ArcotLoginActivity.isPinLogin) {
                    if (secureCredentials.cipherUserCredsWithSecretPIN(PinLoginActivity.inputPIN, UserCred)) {
                        PinLoginActivity.inputPIN = "";
                        ArcotLoginActivity.isCredExpired = false;
                        ArcotLoginActivity.isPinLogin = false;
                    }
                }
                // Setup prompts are considered only when fp_bool is false and either no PIN is set
                // or the flow is enableTouchId or createOrResetPIN; otherwise the user goes
                // straight to loading. For example, fp_bool false, PIN set and an empty flowType
                // leads to loading.
                if (!Utility.getSharedPrefBooleanData(this, "fp_bool") &&
                        (!(Utility.getSharedPrefBooleanData(this, "key_four_digit_pin")) ||
                        flowType.equalsIgnoreCase("enableTouchId") || flowType.equalsIgnoreCase("createOrResetPIN"))) {
                    // createOrResetPIN skips the fingerprint offer and opens ArcotPinSetupActivity
                    // with the user, password and org, closing this screen.
                    if (flowType.equalsIgnoreCase("createOrResetPIN")) {
                        Bundle userDetails = new Bundle();
                        userDetails.putString("user", userName);
                        userDetails.putString("pwd", userPwd);
                        userDetails.putString("org", mobAPIORG);
                        Intent iPINSetup = new Intent(getApplicationContext(), ArcotPinSetupActivity.class);
                        iPINSetup.putExtras(userDetails);
                        startActivity(iPINSetup);
                        finish();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
                        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                        // The lock-screen and permission checks only log a warning and do not
                        // change the path taken.
                        if (!keyguardManager.isKeyguardSecure()) {
                            QLog.w("KeyGuardSecure User hasn't enable Lock Screen");
                        }
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                            QLog.w("CheckPermission User hasn't granted permission to use Fingerprint");
                        }
                        // A missing service, missing hardware or no enrolled finger all mean
                        // fingerprint is unavailable, so fp_bool is stored false and the PIN
                        // prompt follows.
                        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected() || !fingerprintManager.hasEnrolledFingerprints()) { // checks if hardware supports fingerprint authentication
                            QLog.w("Hardware Device doesn't support fingerprint authentication");
                            Utility.setSharedPrefBooleanData(AuthorizationActivity.this, "fp_bool", false);
                            PINSetupDialog();
                        } else { //get the authentication based on fingerprint
                            // Asks whether to enable fingerprint login. Yes sets fp_bool and
                            // encrypts the credentials with MFAConstants.secKey, and No changes
                            // nothing. Both go to loading, and the encryption result is only
                            // logged.
                            AlertDialog.Builder builder= new AlertDialog.Builder(AuthorizationActivity.this);
                            builder.setTitle(R.string.app_name);
                            builder.setMessage(R.string.fp_permission_alert_msg);
                            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    Utility.setSharedPrefBooleanData(AuthorizationActivity.this, "fp_bool", true);
                                    String UserCred = userName + "," + userPwd + "," + mobAPIORG;
                                    if (secureCredentials.cipherUserCredsWithSecretPIN(MFAConstants.secKey, UserCred)) {
                                        QLog.w("TouchId Setup Success");
                                    } else {
                                        QLog.w("TouchId Setup Failed");
                                    }
                                    navigateToLoading();
                                }
                            });
                            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    navigateToLoading();
                                }
                            });
                            AlertDialog alertDialog = builder.create();
                            // The dialog cannot be closed by Back or an outside touch, so one of
                            // its buttons must be used to leave this screen.
                            alertDialog.setCancelable(false);
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();
                            Utility.vibrateWhenAda(this);
                        }
                    } else {
                        QLog.w("BuildVersion BuildVersion is not updated!!");
                        Utility.setSharedPrefBooleanData(AuthorizationActivity.this, "fp_bool", false);
                        PINSetupDialog();
                    }
                } else {
                    navigateToLoading();
                }
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If a PIN is already set, the user goes straight to loading; otherwise they are asked whether
     * to set one. Yes opens ArcotPinSetupActivity with the user, password and org. No stores
     * key_four_digit_pin as false, so later logins still ask, and goes to loading. The prompt is
     * modal in the same way as the fingerprint one.
     */
    private void PINSetupDialog() {

        if (Utility.getSharedPrefBooleanData(this, "key_four_digit_pin")) {
            navigateToLoading();
        } else {
            AlertDialog.Builder builder= new AlertDialog.Builder(AuthorizationActivity.this);
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.would_you_setup_pin);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    Bundle userDetails = new Bundle();
                    userDetails.putString("user", userName);
                    userDetails.putString("pwd", userPwd);
                    userDetails.putString("org", mobAPIORG);
                    Intent iPINSetup = new Intent(AuthorizationActivity.this, ArcotPinSetupActivity.class);
                    iPINSetup.putExtras(userDetails);
                    startActivity(iPINSetup);
                    finish();
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    Utility.setSharedPrefBooleanData(AuthorizationActivity.this, "key_four_digit_pin", false);
                    navigateToLoading();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
            Utility.vibrateWhenAda(this);
        }
    }

    /**
     * To navigate to the loading screen
     */
    private void navigateToLoading() {
        // Both navigate helpers finish this activity, so Back from the next screen does not return
        // to the passcode step.
        Intent intent = new Intent(this, LoadingActivity.class);
        startActivity(intent);
        finish();
    }

    private void navigateToLogin() {
        Intent intent = new Intent(this, ArcotLoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * To clear the {@link EditText} edit fields
     */

    private void resetEditText() {
        // Clears only the passcode field; the radio choices and issued flags stay as they were.
        edtPassword.setText("");
    }

    /**
     * Send an OTP to the option provided
     *
     * @param otpChoiceType
     */
    private void sendOtpToOptionProvided(String otpChoiceType) {
        // For a non-empty type, the entry box is shown and the body is JSON with otpChoice "true"
        // and otpChoiceType. For example, "voice" gives
        // {"otpChoice":"true","otpChoiceType":"voice"}. An empty type still posts, with an empty
        // body. A null type throws in the else-if test and is caught before any request is made.
        try {
            String otpChoiceReqStr = "";
            if (otpChoiceType != null && !otpChoiceType.isEmpty()) {
                otpInputLayout.setVisibility(View.VISIBLE);
                JSONObject otpChoiceReqObj = new JSONObject();
                otpChoiceReqObj.put("otpChoice", "true");
                otpChoiceReqObj.put("otpChoiceType", otpChoiceType);
                otpChoiceReqStr = otpChoiceReqObj.toString();
            } else if (otpChoiceType.isEmpty()) {

            }

            // The reply reaches onComplete under the resend URL and is handled by resendOtp.
            new ArcotRestService(this, "https://login.example/ArcotMobAuthRestServices/resendOtp", mIAsyncCaller).execute("https://login.example/ArcotMobAuthRestServices/resendOtp", otpChoiceReqStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        Callback.onPause(this);
        super.onPause();
    }

    @Override
    public void onPostCreate(Bundle b) {
        Callback.onPostCreate(this);
        super.onPostCreate(b);
    }

    @Override
    public void onPostResume() {
        Callback.onPostResume(this);
        super.onPostResume();
    }

    @Override
    public void onRestart() {
        Callback.onRestart(this);
        super.onRestart();
    }

    @Override
    public void onResume() {
        Callback.onResume(this);
        super.onResume();
    }

    @Override
    public void onStart() {
        Callback.onStart(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        Callback.onStop(this);
        super.onStop();
    }
}
