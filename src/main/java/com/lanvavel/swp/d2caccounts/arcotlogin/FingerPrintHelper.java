/*
 * Runs a fingerprint check and, once it succeeds, logs the user in with stored credentials.
 * startAuth starts the system scan with this object as the callback. The error, failure and help
 * callbacks only show toasts, while success decrypts the saved credentials and hands them to a new
 * MFAOps. MFAOps reports back through getMfaResponse, which shows a dialog, or passes the code to
 * fp_dialog when the context is not an Activity.
 */
package com.lanvavel.swp.d2caccounts.arcotlogin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.mfa.di.ApplicationContext;

import javax.inject.Inject;

/**
 * FingerprintManager exists only from API level 23; the annotation silences lint's API check, so
 * callers must make sure the device level allows it.
 */
@SuppressLint("NewApi")
public class FingerPrintHelper extends FingerprintManager.AuthenticationCallback
        implements IMfaCaller {
    private Context mContext;
    private CancellationSignal cancellationSignal;
    private String userId = "";
    private String pwd = "";


    @Inject
    public FingerPrintHelper(@ApplicationContext Context context) {
        mContext = context;
    }

    public void startAuth(FingerprintManager manager,
                          FingerprintManager.CryptoObject cryptoObject) {
        // A new CancellationSignal is made on each call, even when the permission check then stops
        // the scan.
        cancellationSignal = new CancellationSignal();
        if (ActivityCompat.checkSelfPermission(mContext,
                Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            // Without the USE_FINGERPRINT permission the method returns quietly: no scan starts
            // and no callback fires.
            return;
        }
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        Toast.makeText(mContext, "Authentication error\n" + errString, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationFailed() {
        Toast.makeText(mContext, "Authentication failed", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        Toast.makeText(mContext, "Authentication help\n" + helpString, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationSucceeded(
            FingerprintManager.AuthenticationResult result) {
        try {
            SecureStore secureStore = new SecureStore(mContext);
            // Decrypt may return null, in which case nothing happens: no MFA call is made and no
            // message is shown.
            String secStore = secureStore.Decrypt("SECURE_CREDS_KEY_PLACEHOLDER");
            if (secStore != null) {
                // The stored text is comma-separated: field 0 is the user id, field 1 the
                // password, and fields 2 and 3 are joined back with a comma into tempOrg, so at
                // least four fields are expected.
                String pass[] = secStore.split(",");
                if (pass != null) {
                    userId = pass[0];
                    pwd = pass[1];
                    String tempOrg = pass[2] + "," + pass[3];
                    MFAOps mfaOps = new MFAOps(mContext, this);
                    // An empty flow type sends MFAOps down its default login path; its result
                    // comes back to getMfaResponse on this object.
                    mfaOps.provisionAccount(userId, pwd, "");

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void getMfaResponse(String mfaResponse) {
        if (!(mContext instanceof Activity)) {
            // Only an activity can show a dialog: the login screen shows the same messages instead
            new fp_dialog(mContext).updateFingerPrintAuthResult("208".equals(mfaResponse) ? "" : mfaResponse);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.app_name);
        // Only "400", "" and "208" set a message; any other response shows a dialog with just the
        // title.
        if (mfaResponse.equals("400")) {
            builder.setMessage(R.string.creds_expired);
            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            Intent iLogin = new Intent(mContext, ArcotLoginActivity.class);
                            mContext.startActivity(iLogin);
                        }
                    });
        } else if (mfaResponse.equals("") || mfaResponse.equals("208")) {
            builder.setMessage(R.string.serviceFailure);
            builder.setPositiveButton(mContext.getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
        }
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
