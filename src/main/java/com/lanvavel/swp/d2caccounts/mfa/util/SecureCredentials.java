/*
 * Encrypts a credentials string with an AES-GCM key held in the Android keystore under an alias
 * chosen by the caller, and stores the Base64 ciphertext and IV in secure shared preferences.
 * Decryption reads both values back, looks up the key under an alias, rebuilds the GCM spec and
 * checks the plaintext for the credentials tags. Only one ciphertext and IV pair is stored, so
 * each encryption replaces the last. A missing key or untagged plaintext increments the static
 * PinLoginActivity.invalidPINAttempts counter. Errors are logged and returned as false or ""
 * rather than thrown.
 */
package com.lanvavel.swp.d2caccounts.mfa.util;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.lanvavel.swp.d2caccounts.D2CApplication;
import com.lanvavel.swp.d2caccounts.arcotlogin.PinLoginActivity;
import com.lanvavel.swp.d2caccounts.mfa.di.ApplicationContext;
import com.lanvavel.swp.d2caccounts.utils.QLog;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.inject.Inject;

import dagger.Module;

@Module
public class SecureCredentials {

    /**
     * Context used for the preference reads and writes.
     */
    private Context mContext;

    @Inject
    public SecureCredentials(@ApplicationContext Context context){
        // The context must be the D2CApplication object because of the cast on the next line.
        mContext = context;
        ((D2CApplication)context).getApplicationComponent().inject(this);
    }

    //Cipher the user credentials with a key generated under the secret PIN alias
    public boolean cipherUserCredsWithSecretPIN(String secretPIN, String userCredentials){
        QLog.d("Method Entry Entering encryptUserCredsWithSecKey(secretPIN, userCredentials)");

        boolean isCredsEncrypted = false;

        try {

            // For example, "jdoe,pw" becomes "<credentials>jdoe,pw</credentials>". Decryption then
            // looks for the open tag to confirm the key.
            String xmlCredsUserCreds = MFAConstants.CREDENTIALS_OPEN_TAG +
                    userCredentials + MFAConstants.CREDENTIALS_CLOSE_TAG;

            // A new key is generated under the alias on every call. A null key from a failed
            // generation makes cipher.init throw, so the method returns false and stores nothing.
            SecretKey secKeyFromAndroidKeyStore = generateSecretKey(secretPIN);
            Cipher cipher = Cipher.getInstance(MFAConstants.AES_MODE);
            // No IV is supplied, so the provider picks one. getIV reads it back so it can be
            // stored, because GCM decryption needs the same IV.
            cipher.init(Cipher.ENCRYPT_MODE, secKeyFromAndroidKeyStore);
            String mfaIV = Base64.encodeToString(cipher.getIV(), Base64.DEFAULT);
            String cipherUserCredentials = Base64.encodeToString(cipher
                    .doFinal(xmlCredsUserCreds.getBytes("UTF-8")), Base64.DEFAULT);

            // Both writes replace any earlier IV and ciphertext. Keep the two in step, or
            // decryption fails.
            Utility.setSharedPrefStringDataSecure(mContext,
                    MFAConstants.MFA_INITIALIZATION_VECTOR, mfaIV);
            Utility.setSharedPrefStringDataSecure(mContext,
                    MFAConstants.MFA_CREDS_ALIAS, cipherUserCredentials);

            // The method reports success only when doFinal produced output and both preferences
            // were written without an exception.
            if (cipherUserCredentials != null && !cipherUserCredentials.isEmpty()) {
                isCredsEncrypted = true;
            }

        } catch(Exception e) {
            QLog.d("ErrorOccured: "+e.getLocalizedMessage());
            e.printStackTrace();
        }

        QLog.d("Method Exit Exiting encryptUserCredsWithSecKey(secretPIN, userCredentials)");
        return isCredsEncrypted;
    }

    //Decipher the credentials with secret PIN
    public String deCipherUserCredentialsWithSecretPIN(String secretPIN) {
        QLog.d("Method Entry Entering deCipherUserCredentialsWithSecretPIN(secretPIN)");

        // Every failure path returns "" rather than null, so callers should test isEmpty.
        String userCredentials = "";
        byte[] deCipherByteData = null;

        try {
            String cipheredUserCreds = Utility.getSharedPrefStringDataSecure(mContext,
                    MFAConstants.MFA_CREDS_ALIAS);
            String mfaIV = Utility.getSharedPrefStringDataSecure(mContext,
                    MFAConstants.MFA_INITIALIZATION_VECTOR);

            // If nothing has been stored yet, the method returns "" without touching the
            // invalid-attempt counter.
            if (cipheredUserCreds != null && !cipheredUserCreds.isEmpty() && mfaIV != null
                    && !mfaIV.isEmpty()) {
                byte[] encryptionByteData = Base64.decode(cipheredUserCreds,
                        Base64.DEFAULT);
                byte[] initializationVector = Base64.decode(mfaIV, Base64.DEFAULT);
                // Returns null when no key exists under the alias; the else branch below counts
                // that as an invalid attempt.
                SecretKey decipherKey = getSecretKeyFromAndroidKeyStore(secretPIN);

                if (decipherKey != null) {
                    Cipher cipher = Cipher.getInstance(MFAConstants.AES_MODE);
                    // A 128-bit tag matches the Android keystore default for AES-GCM keys used
                    // during encryption.
                    GCMParameterSpec gcmParameterSpec =
                            new GCMParameterSpec(128, initializationVector);

                    QLog.d("Decipher Retrieved gcm parameter spec");
                    cipher.init(Cipher.DECRYPT_MODE, decipherKey, gcmParameterSpec);
                    QLog.d("Decipher cipher init succeded");

                    // With the right alias but the wrong key, or altered data, GCM verification
                    // throws here. The catch then returns "" without counting an attempt.
                    deCipherByteData = cipher.doFinal(encryptionByteData);
                    QLog.d("Decipher after do final");

                    // Encryption used UTF-8 bytes, and Android's default charset is UTF-8, so the
                    // text decodes back unchanged.
                    String xmlCredsUserCreds = new String(deCipherByteData);

                    // For example, "<credentials>jdoe,pw</credentials>" split on the open tag
                    // gives ["", "jdoe,pw</credentials>"]; element 1 split on the close tag gives
                    // "jdoe,pw". The tags contain no regex metacharacters, so split matches them
                    // literally.
                    if(xmlCredsUserCreds.contains(MFAConstants.CREDENTIALS_OPEN_TAG)) {
                        xmlCredsUserCreds = xmlCredsUserCreds.split(MFAConstants.CREDENTIALS_OPEN_TAG)[1]
                                .split(MFAConstants.CREDENTIALS_CLOSE_TAG)[0];
                        userCredentials = xmlCredsUserCreds;
                    } else {
                        // The data decrypted but lacked the tag. This counts as a wrong PIN, and
                        // the result stays "".
                        PinLoginActivity.invalidPINAttempts++;
                    }
                } else {
                    PinLoginActivity.invalidPINAttempts++;
                }
            } else {
                QLog.d("Decipher Credentials:  Credentials may be NULL/EMPTY on preferences.");
            }
        } catch(Exception e) {
            QLog.d("ErrorOccured: "+e.getMessage());
            e.printStackTrace();
        }

        QLog.d("Method Exit Exiting deCipherUserCredentialsWithSecretPIN(secretPIN)");

        return userCredentials;
    }

    /**
     * The argument is used as the keystore alias. The key is limited to encrypt and decrypt with
     * GCM and no padding, matching AES_MODE. Returns null if any step throws.
     */
    private SecretKey generateSecretKey(String secKey){
        QLog.d("Method Entry Entering getSecretKey(secKey)");

        SecretKey encryptedSecretKey = null;

        try {
            KeyStore androidKeyStore = KeyStore.getInstance(MFAConstants.ANDROID_KEY_STORE);
            androidKeyStore.load(null);
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
                    MFAConstants.ANDROID_KEY_STORE);
            KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(secKey,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setRandomizedEncryptionRequired(false)
                    .build();
            keyGenerator.init(keyGenParameterSpec);
            encryptedSecretKey = keyGenerator.generateKey();

        } catch(Exception e){
            QLog.d("ErrorOccured: "+e.getLocalizedMessage());
            e.printStackTrace();
        }

        QLog.d("Method Exit Exiting getSecretKey(secKey)");

        return encryptedSecretKey;
    }

    /**
     * KeyStore.getEntry returns null for an unknown alias. The cast then passes null through,
     * getSecretKey throws NullPointerException, the catch logs it, and null is returned.
     */
    private SecretKey getSecretKeyFromAndroidKeyStore(String secretPIN){
        QLog.d("Method Entry Entering getRandomSaltBytes()");


        SecretKey decipherKeyOnAndroidKeyStore = null;

        try {
            KeyStore androidKeyStore = KeyStore.getInstance(MFAConstants.ANDROID_KEY_STORE);
            androidKeyStore.load(null);
            KeyStore.SecretKeyEntry androidKeyStoreSecKeyEntry =
                    (KeyStore.SecretKeyEntry)androidKeyStore.getEntry(secretPIN, null);
            decipherKeyOnAndroidKeyStore = androidKeyStoreSecKeyEntry.getSecretKey();
        } catch (Exception e){
            QLog.d("ErrorOccured: "+e.getLocalizedMessage());
            e.printStackTrace();
        }

        QLog.d("Method Exit Exiting getRandomSaltBytes()");

        return decipherKeyOnAndroidKeyStore;
    }
}
