/*
 * Signs a user in with a four-character PIN. Four single-character boxes are chained by
 * GenericTextWatcher so focus moves forward on entry and back on deletion. The continue button
 * joins the boxes, decrypts the stored credentials with that PIN through SecureCredentials, and
 * starts account provisioning with MFAOps. Wrong PINs lead to invalidLoginAttemptAlert, which at
 * five or more failures clears the saved device id and sends the user to the login screen. Static
 * fields carry the PIN, the failed-attempt count and the decrypted credentials across instances,
 * and onCreate and onDestroy reset the count.
 */
package com.lanvavel.swp.d2caccounts.arcotlogin;

import android.app.AlertDialog;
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
import android.widget.ImageView;

import com.ca.mobile.riskminder.RMDeviceInventory;
import com.ca.mobile.riskminder.RMDeviceInventoryImpl;
import com.ca.mobile.riskminder.RMDeviceInventoryResponseCallBack;
import com.ca.mobile.riskminder.RMError;
import com.ca.mobile.riskminder.RMOptionalAttributes;
import com.lanvavel.swp.d2caccounts.D2CApplication;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.mfa.util.SecureCredentials;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class PinLoginActivity extends AppCompatActivity implements RMDeviceInventoryResponseCallBack, View.OnClickListener, IMfaCaller {

    /**
     * Static, so the last decrypted user name, password and organisation outlive this activity
     * instance; each successful decrypt in onClick overwrites them.
     */
    private static String userName = "";
    private static String pwd = "";
    private static String org = "";

    /**
     * Public static and shared with SecureStore, whose Decrypt increments invalidPINAttempts
     * whenever the PIN produces no credential marker; invalidLoginAttemptAlert reads the count but
     * never changes it.
     */
    public static String inputPIN = "";
    public static int invalidPINAttempts = 0;

    private Button btnContPINLogin;
    private Button btnUIDPWDLogin;

    private EditText edtPINIndex0;
    private EditText edtPINIndex1;
    private EditText edtPINIndex2;
    private EditText edtPINIndex3;
    private ImageView imgUIDPWDLogin;

    @Inject
    SecureCredentials secureCredentials;

    /**
     * Kept so the callback-based device DNA collection has an instance to work with; its result
     * lands in deviceDnaResponse through onResponse.
     */
    private RMDeviceInventory rmDeviceInventory;
    private String deviceDnaResponse;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Each lifecycle method here reports to this Callback class before calling the superclass,
        // and each click handler brackets its work with onClick_ENTER and onClick_EXIT.
        com.syletix.apm.common.android.adk.Callback.onCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_login);

        ((D2CApplication)getApplication()).getApplicationComponent().inject(this);

        // The injection just above must run before onClick uses secureCredentials. The failure
        // count is static, so it is cleared here to stop failures from an earlier instance
        // carrying over.
        invalidPINAttempts = 0;

        initUi();

        //Calling method to get the device DNA
        generateDeviceSignature();

    }

    /**
     * Looks up the views and wires their listeners: each PIN box gets its own GenericTextWatcher,
     * and the continue button uses this activity's onClick. Both the button and the image for
     * user-id/password login call uidPwdLogin.
     */
    private void initUi(){

        btnContPINLogin = findViewById(R.id.btnContPINLogin);

        btnUIDPWDLogin = findViewById(R.id.btnUIDPWDLogin);
        imgUIDPWDLogin = findViewById(R.id.imgUIDPWDLogin);

        btnContPINLogin.setOnClickListener(this);

        edtPINIndex0 = findViewById(R.id.edtPINIndex0);
        edtPINIndex0.addTextChangedListener(new PinLoginActivity.GenericTextWatcher(edtPINIndex0));

        edtPINIndex1 = findViewById(R.id.edtPINIndex1);
        edtPINIndex1.addTextChangedListener(new PinLoginActivity.GenericTextWatcher(edtPINIndex1));

        edtPINIndex2 = findViewById(R.id.edtPINIndex2);
        edtPINIndex2.addTextChangedListener(new PinLoginActivity.GenericTextWatcher(edtPINIndex2));

        edtPINIndex3 = findViewById(R.id.edtPINIndex3);
        edtPINIndex3.addTextChangedListener(new PinLoginActivity.GenericTextWatcher(edtPINIndex3));

        btnUIDPWDLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.syletix.apm.common.android.adk.Callback.onClick_ENTER(v);

                uidPwdLogin();

                com.syletix.apm.common.android.adk.Callback.onClick_EXIT();
            }
        });

        imgUIDPWDLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.syletix.apm.common.android.adk.Callback.onClick_ENTER(v);

                uidPwdLogin();

                com.syletix.apm.common.android.adk.Callback.onClick_EXIT();
            }
        });
    }

    /**
     * Starts device DNA collection in SDK mode with this activity as the callback. Any exception
     * is printed and the screen carries on without a signature, leaving deviceDnaResponse null.
     */
    private void generateDeviceSignature() {

        try {

            /*
            Getting the object of RMDeviceInventory for creating signature.
             */
            rmDeviceInventory = RMDeviceInventoryImpl.getDeviceInventoryInstance(getBaseContext(), RMDeviceInventory.DDNA_Mode.SDK);

            List<RMOptionalAttributes.optionalAttributes> optionalList = new ArrayList<>();

            optionalList.add(RMOptionalAttributes.optionalAttributes.FRONT_CAM);
            optionalList.add(RMOptionalAttributes.optionalAttributes.REAR_CAM_SUPPORTED_PICTURE_FORMATS);
            optionalList.add(RMOptionalAttributes.optionalAttributes.BROADCAST);

            rmDeviceInventory.collectDeviceDNA(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Leaves PIN login for the user-id/password screen. The cancel flag on ArcotLoginActivity is
     * set before that activity starts, and onDestroy sets it back to false.
     */
    public void uidPwdLogin() {

        try {

            ArcotLoginActivity.isPinLoginCancelled = true;

            Utility.showToastMessage(this, R.string.SignInWithPINMessage);

            Intent loginIntent = new Intent(getApplicationContext(), ArcotLoginActivity.class);
            startActivity(loginIntent);

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    @Override
    protected  void onStop(){
        com.syletix.apm.common.android.adk.Callback.onStop(this);
        super.onStop();
    }

    @Override
    public void onResponse(String s, RMError rmError) {

        // Only the response string is kept; the RMError argument is not examined.
        deviceDnaResponse = s;

    }

    /**
     * This activity stores no device id, and getRMDeviceId below always returns null.
     */
    @Override
    public void storeRMDeviceId(String s) {

    }

    @Override
    public void deleteRMDeviceId() {

    }

    @Override
    public String getRMDeviceId() {
        return null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        com.syletix.apm.common.android.adk.Callback.onClick_ENTER(v);

        // Without a network the PIN is neither read nor decrypted; only a dialog is shown.
        if(Utility.isNetworkAvailable(this)) {

            // Joins the four boxes in order, so entering 1, 2, 3 and 4 gives "1234". Empty boxes
            // contribute nothing, so a shorter string is still passed on to decryption.
            inputPIN = edtPINIndex0.getText().toString() + edtPINIndex1.getText().toString()
                    + edtPINIndex2.getText().toString() + edtPINIndex3.getText().toString();

            if(inputPIN != null) {

                String deCipUser = "";

                try {

                    //calling decrypt
                    String decrypStr =  secureCredentials.deCipherUserCredentialsWithSecretPIN(inputPIN);

                    if(decrypStr != null) {

                        // The decrypted text is expected to hold at least four comma-separated
                        // fields. For "alice,secret,org1,unit", userName is alice, pwd is secret,
                        // and org is rejoined as "org1,unit".
                        String[] userCreds = decrypStr.split(",");

                        if (userCreds != null) {

                            deCipUser = userCreds[0];
                            userName = deCipUser;

                            pwd = userCreds[1];

                            org = userCreds[2] + "," + userCreds[3];
                        }
                    }

                } catch (NullPointerException npe) {

                    npe.printStackTrace();

                } catch (Exception e) {

                    e.printStackTrace();

                }

                // deCipUser stays empty when decryption returned null or threw before the first
                // field was read, and this case is treated as a wrong PIN.
                if (!"".equals(deCipUser) && deCipUser != null) {

                    try {

                        // This activity serves as both the context and the IMfaCaller. The
                        // organisation is not passed, since the third argument is empty.
                        // getMfaResponse below handles the result codes.
                        MFAOps mfaOps = new MFAOps(this, this);

                        //Calling ArcotMfa here
                        mfaOps.provisionAccount(userName, pwd, "");

                    }

                    catch (Exception e){
                        e.printStackTrace();
                    }

                } else {

                    invalidLoginAttemptAlert();
                }
            }
        } else {

            Utility.showDialog(this, R.string.internet_connection);

        }

        com.syletix.apm.common.android.adk.Callback.onClick_EXIT();
    }

    private void navigateToLogin(){

        Utility.navigateToLogin(this);

    }

    /**
     * Builds and shows the wrong-PIN dialog from the shared counter. Below 5 it only clears the
     * boxes for a retry. At 5 or more it clears the saved device id under key_device_id, marks PIN
     * login cancelled and navigates to login. For example, a count of 4 allows a retry, while a
     * count of 5 locks the user out.
     */
    private void invalidLoginAttemptAlert(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.app_name);

        if (invalidPINAttempts < 5) {

            builder.setMessage(R.string.invalidPINAttempt);

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();

                    resetEditTexts();
                }
            });

        } else if (invalidPINAttempts >= 5) {

            builder.setMessage(R.string.invalidPINLockout);

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    //clearing the saved deviceId
                    Utility.clearSharedPrefStringData(PinLoginActivity.this, "key_device_id");

                    //setting the flag
                    ArcotLoginActivity.isPinLoginCancelled = true;

                    dialog.cancel();

                    resetEditTexts();

                    navigateToLogin();
                }
            });
        }

        AlertDialog alertDialog = builder.create();

        alertDialog.show();

        Utility.vibrateWhenAda(PinLoginActivity.this);

    }

    /**
     * Clears from the last box to the first because each cleared box's watcher moves focus one box
     * back. Emptying boxes 3, 2 and 1 in turn leaves focus on box 0, whose own watcher has no
     * earlier box to move to.
     */
    private void resetEditTexts(){

        edtPINIndex3.setText("");
        edtPINIndex2.setText("");
        edtPINIndex1.setText("");
        edtPINIndex0.setText("");

    }

    /**
     * Resets the static state so that a later PIN login starts with no failures and without the
     * cancel flag set.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        invalidPINAttempts = 0;

        ArcotLoginActivity.isPinLoginCancelled = false;

    }

    /**
     * Handles provisioning results by code. "400" shows the expired-credentials dialog, sets
     * isPinCredExpired and goes to login. "208" counts as a wrong PIN, and an empty code shows a
     * service-failure dialog. Any other code does nothing here. equals is called on the argument,
     * so the argument must not be null.
     */
    @Override
    public void getMfaResponse(String mfaResponse) {

        if(mfaResponse.equals("400")){

            DialogInterface.OnClickListener positiveOnClickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();

                    resetEditTexts();

                    //setting the flag
                    ArcotLoginActivity.isPinCredExpired = true;

                    navigateToLogin();
                }
            };

            Utility.showDialog(this, R.string.app_name, R.string.creds_expired, positiveOnClickListener );

        } else if(mfaResponse.equals("208")){

            invalidLoginAttemptAlert();

        } else if(mfaResponse.equals("")){

            DialogInterface.OnClickListener positiveOnClickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();

                    resetEditTexts();

                }
            };

            Utility.showDialog(this, R.string.app_name, R.string.serviceFailure, positiveOnClickListener );

        }

    }

    @Override
    public void onPause() {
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
    public void onResume() {
        com.syletix.apm.common.android.adk.Callback.onResume(this);
        super.onResume();
    }

    @Override
    public void onStart() {
        com.syletix.apm.common.android.adk.Callback.onStart(this);
        super.onStart();
    }

    /**
     * Moves focus between the four PIN boxes as their text changes; the view given to the
     * constructor identifies which box this watcher serves.
     */
    public class GenericTextWatcher implements TextWatcher {

        private View view;

        public GenericTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        public void afterTextChanged(Editable editable) {

            int textLength = 0;

            editable.toString();

            // Focus moves forward when a box gains text and back when it becomes empty. Box 0
            // never moves back and box 3 never moves forward. For example, typing into box 2 moves
            // focus to box 3, while deleting box 2's character returns focus to box 1.
            switch (view.getId()) {

                case R.id.edtPINIndex0:

                    textLength = PinLoginActivity.this.edtPINIndex0.getText().length();
                    if (textLength > 0) {
                        PinLoginActivity.this.edtPINIndex1.requestFocus();
                    }
                    break;

                case R.id.edtPINIndex1:

                    textLength = PinLoginActivity.this.edtPINIndex1.getText().length();
                    if (textLength > 0) {
                        PinLoginActivity.this.edtPINIndex2.requestFocus();
                    } else if (textLength < 1) {
                        PinLoginActivity.this.edtPINIndex0.requestFocus();
                    }

                    break;

                case R.id.edtPINIndex2:

                    textLength = PinLoginActivity.this.edtPINIndex2.getText().length();
                    if (textLength > 0) {
                        PinLoginActivity.this.edtPINIndex3.requestFocus();
                    } else if (textLength < 1) {
                        PinLoginActivity.this.edtPINIndex1.requestFocus();
                    }

                    break;

                case R.id.edtPINIndex3:

                    textLength = PinLoginActivity.this.edtPINIndex3.getText().length();
                    if (textLength < 1) {
                        PinLoginActivity.this.edtPINIndex2.requestFocus();
                    }
                    break;

                default:

                    break;
            }

        }

    }


}
