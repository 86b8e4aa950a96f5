/*
 * Asks a known user to re-enter their password before either setting up a PIN or enabling
 * fingerprint login, depending on the flowType extra. The Continue button checks for a network and
 * a non-empty password. It then hands the saved user, the password and the flow type to MFAOps,
 * with this activity as the IMfaCaller. MFAOps reports back through getMfaResponse: error codes
 * show a dialog and clear the field, and a three-part success string leads to
 * ArcotPinSetupActivity or to a fingerprint confirmation followed by LoadingActivity.
 */
package com.lanvavel.swp.d2caccounts.arcotlogin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class ValidatePasswordActivity extends AppCompatActivity implements View.OnClickListener,IMfaCaller {
    private TextView txtPwdValidatorMsg;
    private EditText edtPassword;
    private Button btnContinueLogin;
    /**
     * User identifier taken from the savedUserInPrefs extra and sent to MFAOps as the account to
     * provision.
     */
    private String savedUserInPref;
    /**
     * Compared ignoring case against createOrResetPIN and enableTouchId; it picks both the prompt
     * text and what follows a successful response.
     */
    private String flowType;

    @Inject
    SecureCredentials secureCredentials;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Callback.onCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_password);

        ((D2CApplication) getApplication()).getApplicationComponent().inject(this);

        Intent intent = getIntent();
        savedUserInPref = intent.getStringExtra("savedUserInPrefs");
        flowType = intent.getStringExtra("flowType");

        initUi();
    }

    private void initUi(){
        txtPwdValidatorMsg = (TextView) findViewById(R.id.txtPwdValidatorMsg);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        btnContinueLogin = (Button) findViewById(R.id.btnContinueLogin);
        btnContinueLogin.setOnClickListener(this);

        // Any other flowType leaves the layout's default message in place.
        if(flowType.equalsIgnoreCase("createOrResetPIN")) {
            txtPwdValidatorMsg.setText(getResources().getString(R.string.pwdValidationToSetupPINMsg));
        }
        else if(flowType.equalsIgnoreCase("enableTouchId")){
            txtPwdValidatorMsg.setText(getResources().getString(R.string.pwdValidationToSetupTouchID));
        }

    }


    public void onClick(View v)
    {
        Callback.onClick_ENTER(v);
        switch (v.getId()) {
            case R.id.btnContinueLogin:
                validatePassword();
                break;
                default:break;

        }
        Callback.onClick_EXIT();
    }

    private void validatePassword(){
        // The network is checked before the field is read, so without a connection the password is
        // left as typed and only the connection dialog appears.
        if (Utility.isNetworkAvailable(ValidatePasswordActivity.this)) {
            String password=edtPassword.getText().toString();
            if (Utility.isValueNullOrEmpty(password)) {
                Utility.showDialog(ValidatePasswordActivity.this,R.string.app_name,R.string.invalid_password);
            } else {
                // MFAOps receives this activity both as context and as the IMfaCaller whose
                // getMfaResponse gets the result.
                MFAOps mfaOps=new MFAOps(this,this);
                mfaOps.provisionAccount(savedUserInPref,password,flowType);
            }
        } else {
            Utility.showDialog(ValidatePasswordActivity.this,R.string.internet_connection);
        }
    }

    @Override
    public void getMfaResponse(String mfaResponse) {
        // The codes "400" and "208" are both shown as a wrong user and password combination; the
        // field is cleared when the dialog is dismissed so the user types it again.
        if (mfaResponse.equals("400") || mfaResponse.equals("208")) {
            DialogInterface.OnClickListener positiveOnClickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    edtPassword.setText("");
                }
            };
            Utility.showDialog(ValidatePasswordActivity.this, R.string.app_name,
                    R.string.invalid_combination_userid_password, positiveOnClickListener);
        }
        else if(mfaResponse.equals("")){
            // An empty response is shown as a service failure rather than as bad credentials.
            DialogInterface.OnClickListener positiveOnClickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    edtPassword.setText("");
                }
            };
            Utility.showDialog(ValidatePasswordActivity.this,R.string.app_name,R.string.serviceFailure,positiveOnClickListener);
        }
        else if (mfaResponse != null && !mfaResponse.isEmpty()) {
            // A success response is expected as user, password and organisation joined by "@"; for
            // example "u@p@o" splits into three parts. Any other part count, or a flowType
            // matching neither branch, leads to no action.
            final String[] userDetails = mfaResponse.split("@");
            if (userDetails != null && userDetails.length == 3) {
                if(flowType.equalsIgnoreCase("createOrResetPIN")){
                    // The three parts reach PIN setup under the keys user, pwd and org.
                    final Bundle userCreds = new Bundle();
                    userCreds.putString("user", userDetails[0]);
                    userCreds.putString("pwd", userDetails[1]);
                    userCreds.putString("org", userDetails[2]);
                    Intent intentPinSetup = new Intent(getApplicationContext(), ArcotPinSetupActivity.class);
                    intentPinSetup.putExtras(userCreds);
                    startActivity(intentPinSetup);
                }
                else if(flowType.equalsIgnoreCase("enableTouchId")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(ValidatePasswordActivity.this);
                    builder.setTitle(R.string.app_name);
                    builder.setMessage(R.string.confirmEnableTouchId);

                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // fp_bool is stored as true before the credentials are encrypted, and
                            // the encryption result is only written to the log.
                            Utility.setSharedPrefBooleanData(ValidatePasswordActivity.this, "fp_bool", true);
                            // Credentials are joined with commas, e.g. "u,p,o", and encrypted
                            // under MFAConstants.secKey through secureCredentials.
                            String UserCred=userDetails[0]+","+userDetails[1]+","+userDetails[2];
                            if(secureCredentials.cipherUserCredsWithSecretPIN(MFAConstants.secKey,UserCred)){
                                QLog.d("TouchId Setup Success");
                            }
                            else{
                                QLog.d("TouchId Setup Failed");
                            }
                            // LoadingActivity is started whether or not encryption succeeded.
                            Intent iLogin = new Intent(getApplicationContext(), LoadingActivity.class);
                            startActivity(iLogin);

                        }
                    });

                    // Declining stores no credentials and also goes to LoadingActivity.
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Intent iLogin = new Intent(getApplicationContext(), LoadingActivity.class);
                            startActivity(iLogin);
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    Utility.vibrateWhenAda(ValidatePasswordActivity.this);
                }
            }
        }
    }

    @Override
    public void onPause() {
        Callback.onPause(this);
        super.onPause();
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        Callback.onPostCreate(this);
        super.onPostCreate(bundle);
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
