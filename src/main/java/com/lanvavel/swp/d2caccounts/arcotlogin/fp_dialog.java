/*
 * A dialog that, on Android 6.0 and later, starts a fingerprint scan tied to a Keystore key and
 * hands some results back to ArcotLoginActivity. onCreate reads the key alias from the
 * savedUserInPrefs preference and shows toasts about missing permission, hardware or enrolled
 * fingerprints. It continues only when the lock screen is secure: it generates an AES key under
 * that alias, sets up an encrypting cipher with it and passes the resulting CryptoObject to the
 * injected FingerPrintAuthProvider. updateFingerPrintAuthResult takes results and works through
 * static fields of ArcotLoginActivity.
 */
package com.lanvavel.swp.d2caccounts.arcotlogin;

import android.Manifest;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.lanvavel.swp.d2caccounts.D2CApplication;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.mfa.presenter.FingerPrintAuthProvider;
import com.lanvavel.swp.d2caccounts.utils.QLog;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.inject.Inject;

public class fp_dialog extends Dialog implements View.OnClickListener  {
    /**
     * Kept for the application component, the preference read and starting ArcotLoginActivity;
     * getContext() is used for system services and toasts.
     */
    private Context mContext;
    private KeyStore keyStore;
    private Cipher cipher;
    /**
     * Keystore alias for the generated key; onCreate replaces it with the value stored under
     * savedUserInPrefs.
     */
    private String fpAuthKey = "";
    private FingerprintManager fingerprintManager;
    private KeyguardManager keyguardManager;
    private FingerprintManager.CryptoObject cryptoObject;
    private KeyGenerator keyGenerator;

    @Inject
    FingerPrintAuthProvider fingerPrintAuthProvider;

    @Inject
    public fp_dialog(@NonNull Context context) {
        super(context);
        mContext=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        QLog.d("FingerPrintDialog Entering OnCreate(SavedInstanceState)");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fp_dialog);

        ((D2CApplication) mContext.getApplicationContext()).getApplicationComponent().inject(this);

        // The injection above must run before startAuth uses fingerPrintAuthProvider. Below API 23
        // nothing else happens and the dialog shows only its layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            fpAuthKey = Utility.getSharedPrefStringData(mContext, "savedUserInPrefs");
            keyguardManager = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
            fingerprintManager = (FingerprintManager) getContext().getSystemService(Context.FINGERPRINT_SERVICE);

            // The permission, hardware and enrollment checks only show toasts; only the lock
            // screen check decides whether the key and cipher are set up.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                Utility.showToastMessage(getContext(),"Please enable the fingerprint permission");
            }
            if (!fingerprintManager.isHardwareDetected()) {
                Utility.showToastMessage(getContext(),"Your device doesn't support fingerprint authentication");
            }
            if (!fingerprintManager.hasEnrolledFingerprints()) {
                Utility.showToastMessage(getContext(),"No fingerprint configured. Please register at least one fingerprint in your device's Settings");
            }
            if (!keyguardManager.isKeyguardSecure()) {
                Utility.showToastMessage(getContext(),"Please enable lockscreen security in your device's Settings");
            } else {
                try {
                    QLog.d("FingerPrintAuth Initiatialize finger print auth from fp_dialog");
                    // The key must exist before initCipher looks it up by the same alias.
                    generateKey();

                    // False means the key was permanently invalidated, and no scan is started;
                    // other failures throw and are caught below.
                    if (initCipher()) {
                        cryptoObject = new FingerprintManager.CryptoObject(cipher);
                        fingerPrintAuthProvider.setContext(mContext);
                        fingerPrintAuthProvider.startAuth(fingerprintManager, cryptoObject);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
        QLog.d("FingerPrintDialog Exiting OnCreate(SavedInstanceState)");

    }


    /**
     * Creates an AES key in AndroidKeyStore under fpAuthKey for CBC with PKCS7 padding, usable
     * only after user authentication such as a fingerprint scan. It runs on each onCreate that
     * passes the lock screen check and generates a key under the same alias each time. Failures
     * are logged and swallowed, so initCipher may then find no key.
     */
    private void generateKey() {
        QLog.d("FingerPrintDialog Entering generateKey()");
        try {
                String keyStoreInsStr = "AndroidKeyStore";
                keyStore = KeyStore.getInstance(keyStoreInsStr);
                keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, keyStoreInsStr);
                // load(null) is needed before an AndroidKeyStore instance can be used; it takes no
                // stream or password.
                keyStore.load(null);

                KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(fpAuthKey,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build();

                keyGenerator.init(keyGenParameterSpec);
                keyGenerator.generateKey();

        } catch (Exception e) {
            QLog.e("FingerPrintDialogError Occurred:  " + e);
            e.printStackTrace();
        }
        QLog.d("FingerPrintDialog Exiting generateKey()");
    }


    /**
     * Builds an AES/CBC/PKCS7Padding cipher and sets it up for encryption with the key stored
     * under fpAuthKey. Returns true on success and false only when the key is permanently
     * invalidated; every other failure is rethrown as a RuntimeException, which onCreate catches.
     */
    private boolean initCipher() {
        QLog.d("FingerPrintDialog Entering initCipher()");
        boolean cipherStatus;
        try {
                cipher = Cipher.getInstance(
                        KeyProperties.KEY_ALGORITHM_AES + "/"
                                + KeyProperties.BLOCK_MODE_CBC + "/"
                                + KeyProperties.ENCRYPTION_PADDING_PKCS7);


                keyStore.load(null);
                SecretKey key = (SecretKey) keyStore.getKey(fpAuthKey, null);
                // Because the key requires user authentication, the cipher only becomes usable for
                // encryption once the fingerprint scan authenticates its CryptoObject.
                cipher.init(Cipher.ENCRYPT_MODE, key);

                cipherStatus = true;


        } catch (KeyPermanentlyInvalidatedException e) {
            // This subclass of InvalidKeyException must be caught before the multi-catch below
            // that names its parent. It arises when the key has been invalidated, for example by
            // changes to enrolled fingerprints, and maps to false instead of an exception.
            cipherStatus = false;
            QLog.e("FingerPrintDialogError Occurred:  " + e);
            e.printStackTrace();

        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            QLog.e("FingerPrintDialogError Occurred:  " + e);
            e.printStackTrace();
            throw new RuntimeException("Failed to Get Cipher", e);
        } catch (KeyStoreException | CertificateException
                | UnrecoverableKeyException | IOException
                | InvalidKeyException e) {
            QLog.e("FingerPrintDialogError Occurred:  " + e);
            e.printStackTrace();
            throw new RuntimeException("Failed init Cipher", e);
        }
        catch (Exception e) {
            QLog.e("FingerPrintDialogError Occurred:  " + e);
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
        QLog.d("FingerPrintDialog Exiting initCipher()");
        return  cipherStatus;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Only "" and "400" act. Each marks touch-ID credentials as expired in ArcotLoginActivity's
     * static fields, stores the result and brings that activity forward. The isTouchIdCredExpired
     * guard means that once the flag is true, further such results do nothing here. Any other
     * result is ignored.
     */
    public void updateFingerPrintAuthResult(String result) {
        if ((result.equals("") || result.equals("400"))&& !ArcotLoginActivity.isTouchIdCredExpired) {
            ArcotLoginActivity.isTouchIdCredExpired = true;
            ArcotLoginActivity.resultStr = result;
            ArcotLoginActivity.isTouchIdCredExpiredExit = true;
            Intent ihome = new Intent(mContext, ArcotLoginActivity.class);
            // NEW_TASK allows starting from a context that may not be an Activity;
            // REORDER_TO_FRONT brings an existing ArcotLoginActivity in the task forward instead
            // of stacking another.
            ihome.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(ihome);
        }
    }
}
