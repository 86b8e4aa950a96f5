/*
 * Shared constants for the MFA code: preference keys, cipher and keystore settings, OTP choice
 * values, status codes compared as strings, and the tags that wrap stored credentials.
 * SecureCredentials uses AES_MODE, the IV and credentials preference keys, the keystore name and
 * the tags; FingerPrintAuthProvider uses secKey as a keystore alias.
 */
package com.lanvavel.swp.d2caccounts.mfa.util;

public class MFAConstants {

    public static final String PREF_KEY_FOUR_DIGIT_PIN = "key_four_digit_pin";
    public static final String PREF_KEY_DEVICE_ID = "key_device_id";
    public static final String PREF_KEY_SMTOKEN = "key_smtoken";
    public static final String PREF_KEY_FINGER_PRINT = "fp_bool";
    public static final String BOOLEAN_TRUE = "true";
    public static final String SAVED_USER = "savedUserInPrefs";
    public static final String ENABLE_TOUCH_ID = "enableTouchId";
    public static final String FLOW_TYPE = "flowType";
    public static final String CREATE_PIN_FLOW = "createOrResetPIN";
    /**
     * Must agree with the GCM block mode and no-padding setting the key is authorised for in
     * SecureCredentials.generateSecretKey.
     */
    public static final String AES_MODE = "AES/GCM/NoPadding";
    public static final String MFA_INITIALIZATION_VECTOR = "MFAIV";
    public static final String MFA_CREDS_ALIAS = "MFACredsAlias";
    /**
     * Used as the keystore alias for decryption. It has to equal the alias the credentials were
     * encrypted under, or no key is found.
     */
    public static final String secKey = "sei1qaz2wsx3edc4rfv5tgb6yhn7ujm8";
    public static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    public static final String OTP_CHOICE_CONSTANT = "otpChoice";
    public static final String OTP_CHOICE_TYPE_CONSTANT = "otpChoiceType";
    public static final String OTP_CHOSEN_EMAIL = "email";
    public static final String OTP_CHOSEN_VOICE = "voice";
    public static final String OTP_CHOSEN_TEXT = "text";

    /**
     * Status codes are kept as strings and compared with equals. NoUserExist is the value
     * FingerPrintAuthProvider.getMfaResponse replaces with "".
     */
    public static final String NO_CONTENT = "204";
    public static final String InvalidCreds = "400";
    public static final String NoUserExist = "208";
    public static final String PASSWORD_EXPIRY = "20";
    public static final String ERROR_OCCURRED = "Error Occurred: ";
    public static final int ENROLLMENT_CODE = 100;
    public static final int FYP_CODE = 101;
    /**
     * These tags wrap the plaintext before encryption; finding them after decryption confirms the
     * right key was used.
     */
    public static final String CREDENTIALS_OPEN_TAG = "<credentials>";
    public static final String CREDENTIALS_CLOSE_TAG = "</credentials>";


}
