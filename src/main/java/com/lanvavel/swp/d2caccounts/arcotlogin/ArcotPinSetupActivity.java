/*
 * Collects a PIN from four entry fields and stores the launching user's credentials encrypted
 * under it. The launching intent supplies the user name, password and org, which the continue
 * button joins with commas and hands to secureCredentials together with the concatenated PIN. On
 * success, a shared-preference flag is set and the screen is replaced by LoadingActivity. The
 * GenericTextWatcher instances move focus forward when a field gains text and back when it is
 * emptied. resetEditText detaches these watchers while it clears the fields and then reattaches
 * them. Back presses are ignored, and each lifecycle override runs its Callback hook before
 * calling super.
 */
package com.lanvavel.swp.d2caccounts.arcotlogin;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.syletix.apm.common.android.adk.Callback;
import com.lanvavel.swp.d2caccounts.D2CApplication;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.loading.LoadingActivity;
import com.lanvavel.swp.d2caccounts.mfa.util.SecureCredentials;
import com.lanvavel.swp.d2caccounts.utils.QLog;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import javax.inject.Inject;

public class ArcotPinSetupActivity extends AppCompatActivity {
    /**
     * The four PIN fields, read in order 0 to 3 and concatenated into the PIN.
     */
    private EditText edtPINIndex0;
    private EditText edtPINIndex1;
    private EditText edtPINIndex2;
    private EditText edtPINIndex3;
    private Button btnContLogin;
    /**
     * These empty defaults hold only until initUi overwrites them with the "user", "pwd" and "org"
     * intent extras.
     */
    private String userName = "";
    private String userPwd = "";
    private String mobAPIORG = "";
    /**
     * Kept so that resetEditText can remove exactly these watcher instances before adding fresh
     * ones.
     */
    private GenericTextWatcher watcher0, watcher1, watcher2, watcher3;


    @Inject
    SecureCredentials secureCredentials;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Callback.onCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arcot_pin_setup);
        ((D2CApplication) getApplication()).getApplicationComponent().inject(this);
        initUi();
    }

    private void initUi()
    {
        // The launching intent must carry extras, because getExtras returns null when there are
        // none and the next line dereferences the bundle.
        Bundle lBundle = getIntent().getExtras();
        userName = lBundle.getString("user");
        userPwd = lBundle.getString("pwd");
        mobAPIORG = lBundle.getString("org");
        btnContLogin = (Button) findViewById(R.id.btnContLogin);
        edtPINIndex0 = (EditText) findViewById(R.id.edtPINIndex0);
        edtPINIndex1 = (EditText) findViewById(R.id.edtPINIndex1);
        edtPINIndex2 = (EditText) findViewById(R.id.edtPINIndex2);
        edtPINIndex3 = (EditText) findViewById(R.id.edtPINIndex3);
        addEditTextListeners();

        btnContLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback.onClick_ENTER(v);
                try {
                    // Trimming means a field holding only spaces counts as empty in the check
                    // below.
                    String strVal0 = edtPINIndex0.getText().toString().trim();
                    String strVal1 = edtPINIndex1.getText().toString().trim();
                    String strVal2 = edtPINIndex2.getText().toString().trim();
                    String strVal3 = edtPINIndex3.getText().toString().trim();
                    // If any one field is empty, the whole PIN is rejected and nothing is stored.
                    if (Utility.isValueNullOrEmpty(strVal0) || Utility.isValueNullOrEmpty(strVal1) ||
                            Utility.isValueNullOrEmpty(strVal2) || Utility.isValueNullOrEmpty(strVal3))
                    {
                        // The dialog's positive button clears all four fields and returns focus to
                        // the first.
                        DialogInterface.OnClickListener positiveOnClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                resetEditText();
                                dialog.dismiss();
                            }
                        };

                        Utility.showDialog(ArcotPinSetupActivity.this, R.string.app_name, R.string.valid_PINLoginMsg,
                                positiveOnClickListener);
                    } else {
                        // For example, fields "1", "2", "3" and "4" give the PIN "1234", and the
                        // credentials become "name,pass,org".
                        String PIN = strVal0 + strVal1 + strVal2 + strVal3;
                        String UserCred = userName + "," + userPwd + "," + mobAPIORG;
                        // A false result leaves the user on this screen with the entries intact,
                        // and only a log line is written.
                        boolean lblnStatus = secureCredentials.cipherUserCredsWithSecretPIN(PIN, UserCred);
                        if (lblnStatus) {
                            // Records under "key_four_digit_pin" that a PIN has been stored.
                            Utility.setSharedPrefBooleanData(ArcotPinSetupActivity.this,
                                    "key_four_digit_pin", true);
                            QLog.w("PINSetup User Stored Successfully");
                            Intent iLogin = new Intent(getApplicationContext(), LoadingActivity.class);
                            startActivity(iLogin);
                            // finish drops this screen from the back stack, so returning from
                            // LoadingActivity does not land here.
                            finish();
                        } else {
                            QLog.w("PINSetup User Store failed");
                        }
                    }
                }
                catch(Exception e){e.printStackTrace();}
                Callback.onClick_EXIT();
            }
        });
    }

    /**
     * Each call creates new watchers and replaces the stored references, which resetEditText
     * depends on.
     */
    private void addEditTextListeners() {
        edtPINIndex0.addTextChangedListener(watcher0 = new GenericTextWatcher(edtPINIndex0));
        edtPINIndex1.addTextChangedListener(watcher1 = new GenericTextWatcher(edtPINIndex1));
        edtPINIndex2.addTextChangedListener(watcher2 = new GenericTextWatcher(edtPINIndex2));
        edtPINIndex3.addTextChangedListener(watcher3 = new GenericTextWatcher(edtPINIndex3));
    }

    /**
     * The watchers come off first because setText("") fires afterTextChanged, which would
     * otherwise jump focus between fields during the clear.
     */
    private void resetEditText() {
        edtPINIndex0.removeTextChangedListener(watcher0);
        edtPINIndex1.removeTextChangedListener(watcher1);
        edtPINIndex2.removeTextChangedListener(watcher2);
        edtPINIndex3.removeTextChangedListener(watcher3);

        edtPINIndex0.setText("");
        edtPINIndex1.setText("");
        edtPINIndex2.setText("");
        edtPINIndex3.setText("");

        edtPINIndex0.requestFocus();
        addEditTextListeners();
    }

    @Override
    public void onBackPressed() {
        // Disable back press in Arcot PinSetup Activity.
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

    /**
     * Each watcher is bound to one field and uses that field's view id to decide where focus goes
     * after an edit.
     */
    public class GenericTextWatcher implements TextWatcher {
        private View view;

        public GenericTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The resulting string is discarded.
            editable.toString();

            // For example, typing into field 1 moves focus to field 2, and clearing field 2 moves
            // it back to field 1; field 0 can only advance and field 3 can only step back.
            switch (view.getId()) {
                case R.id.edtPINIndex0:
                    if (edtPINIndex0.getText().length() > 0) {
                        edtPINIndex1.requestFocus();
                    }
                    break;


                case R.id.edtPINIndex1:
                    if (edtPINIndex1.getText().length() > 0) {
                        edtPINIndex2.requestFocus();
                    } else if (edtPINIndex1.getText().length() < 1) {
                        edtPINIndex0.requestFocus();
                    }
                    break;


                case R.id.edtPINIndex2:
                    if (edtPINIndex2.getText().length() > 0) {
                        edtPINIndex3.requestFocus();
                    } else if (edtPINIndex2.getText().length() < 1) {
                        edtPINIndex1.requestFocus();
                    }
                    break;


                case R.id.edtPINIndex3:
                    if (edtPINIndex3.getText().length() < 1) {
                        edtPINIndex2.requestFocus();
                    }
                    break;


                default:
                    break;
            }
        }
    }
}
