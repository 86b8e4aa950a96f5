/*
 * Runs a fingerprint check and, once the platform recognises a finger, decrypts the stored
 * credentials through SecureCredentials and passes the username and password to MFAOps to
 * provision a token. The class is itself the FingerprintManager callback. startAuth registers this
 * instance, and the platform later calls one of the four callback methods. Every outcome other
 * than provisioning ends in getMfaResponse, which passes a message to the injected fp_dialog. Call
 * setContext before startAuth, because the permission check, the resource strings and MFAOps all
 * read mContext.
 */
package com.lanvavel.swp.d2caccounts.mfa.presenter;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.support.v4.app.ActivityCompat;

import com.lanvavel.swp.d2caccounts.D2CApplication;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.arcotlogin.IMfaCaller;
import com.lanvavel.swp.d2caccounts.arcotlogin.MFAOps;
import com.lanvavel.swp.d2caccounts.arcotlogin.fp_dialog;
import com.lanvavel.swp.d2caccounts.mfa.di.ApplicationContext;
import com.lanvavel.swp.d2caccounts.mfa.util.MFAConstants;
import com.lanvavel.swp.d2caccounts.mfa.util.SecureCredentials;
import com.lanvavel.swp.d2caccounts.utils.QLog;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import javax.inject.Inject;

public class FingerPrintAuthProvider extends FingerprintManager.AuthenticationCallback implements IMfaCaller{

    /**
     * Context set through setContext. The constructor's context is not stored; it is used only to
     * reach the injection component.
     */
    private Context mContext;

    @Inject
    SecureCredentials secureCredentials;

    @Inject
    fp_dialog fpDialog;

    /**
     * The cast requires the D2CApplication object; any other context throws ClassCastException.
     * The component's inject call fills secureCredentials and fpDialog.
     */
    @Inject
    public FingerPrintAuthProvider(@ApplicationContext Context context) {
        ((D2CApplication)context).getApplicationComponent().inject(this);
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void startAuth(FingerprintManager fingerPrintManager, FingerprintManager.CryptoObject cryptoObject){
        QLog.d("FingerPrintAuthProvider Entering startAuth(fingerPrintManager, cryptoObject)");

        try {
            CancellationSignal cancellationSignal = new CancellationSignal();

            // Without USE_FINGERPRINT the denied message goes to the dialog and the method returns
            // before any scan starts.
            if (ActivityCompat.checkSelfPermission(mContext,
                    Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                getMfaResponse(Utility.getResourceString(mContext, R.string.fingerPrintPermissionDenied));
                return;
            }

            fingerPrintManager.authenticate(cryptoObject, cancellationSignal, 0
                    /* flags */, this, null);
        }catch (Exception e){
            e.printStackTrace();
        }
        QLog.d("FingerPrintAuthProvider Exiting startAuth(fingerPrintManager, cryptoObject)");
    }

    //--------FingerPrint Authentication Callback's--------//
    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        QLog.d("FingerPrintAuthProvider Entering onAuthenticationSucceeded(FingerprintManager.AuthenticationResult)");

        try {
            //Decrypt the stored credentials once the fingerprint is recognised
            String decryptedCredentials = secureCredentials.deCipherUserCredentialsWithSecretPIN(MFAConstants.secKey);
            if (decryptedCredentials != null && !decryptedCredentials.isEmpty()) {
                // The plaintext is expected as "username,password". For example, "jdoe,pw" gives
                // username jdoe and password pw. Text without a comma throws
                // ArrayIndexOutOfBoundsException, which the catch below reports as "".
                String[] userCredCSV = decryptedCredentials.split(",");
                String username = userCredCSV[0];
                String password = userCredCSV[1];

                //Provision the MFA Token based on username/password
                new MFAOps(mContext, this).provisionAccount(username, password, "");
            } else {
                QLog.d("FingerPrintAuthProvider Decrypted credentials are NULL/EMPTY!!");
                getMfaResponse("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            getMfaResponse("");
        }

        QLog.d("FingerPrintAuthProvider Exiting onAuthenticationSucceeded(FingerprintManager.AuthenticationResult)");
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // The platform's error text is forwarded as is; errMsgId is not used.
        getMfaResponse(errString.toString());
    }

    @Override
    public void onAuthenticationFailed() {
        // Called when a finger is read but not recognised; the localized failure text goes to the
        // dialog.
        getMfaResponse(Utility.getResourceString(mContext, R.string.fingerPrintAuthFailedMsg));
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // Help text travels the same path as errors, so the dialog cannot tell the two apart.
        getMfaResponse(helpString.toString());
    }
    //--------End Of FingerPrint Authentication Callback's--------//

    @Override
    public void getMfaResponse(String message) {
        // "208" is the value of MFAConstants.NoUserExist. That code reaches the dialog as an empty
        // string; every other message, including "", passes through unchanged.
        fpDialog.updateFingerPrintAuthResult("208".equals(message) ? "" : message);
    }
}
