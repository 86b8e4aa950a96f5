/*
 * Keeps the user's credential string encrypted under a key derived from a PIN. Encrypt wraps the
 * string in <credentials> tags, encrypts it with AES, Base64-encodes the result and saves it in
 * shared preferences under UserEncryptedCred. Decrypt reads that entry back, decrypts it with the
 * given PIN, and uses the tags to tell a right PIN from a wrong one. Both methods build their key
 * from the PIN through getCipher, so the same PIN must be used for both. The byte and string
 * fields only hold the buffers of the latest call.
 */
package com.lanvavel.swp.d2caccounts.arcotlogin;

import android.content.Context;
import android.util.Base64;

import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SecureStore {

    private static final String CRYPTO = "Crypto";
    public static final String UserPrefKey = "UserEncryptedCred";
    private static final String AES = "AES";
    private static final String SHA1PRNG = "SHA1PRNG";
    private static final String AES_NOPAD = "AES/ECB/NoPadding";
    private static final int SIZE = 128;

    private byte[] bAEncryptedUserCredential = null;
    private byte[] bADecryptedUserCredential = null;

    private String encryptedUserCredential = null;
    private String strToBeDecrypted = null;
    private String deCipheredStr = null;

    private Context mContext = null;

    public SecureStore(Context ctx) {

        mContext = ctx;
    }


    /**
     * Returns false when any step fails, including when getCipher returns null, because doFinal
     * then throws. The stored entry is only replaced on success.
     */
    public boolean Encrypt(String pincode,String strToBeEncrypted) {

        boolean encrypted = true;

        try{

          String plainText = "<credentials>"+strToBeEncrypted+"</credentials>";
          Cipher cipher = getCipher(pincode, Cipher.ENCRYPT_MODE);
          bAEncryptedUserCredential = cipher.doFinal(plainText.getBytes("UTF-8"));
          encryptedUserCredential = Base64.encodeToString(bAEncryptedUserCredential, Base64.DEFAULT);

          Utility.setSharedPrefStringData(mContext,UserPrefKey,encryptedUserCredential);

        }catch(Exception e){
             e.printStackTrace();
             encrypted = false;
        }

        return encrypted;

    }

    /**
     * Returns the text between the tags, or null when nothing is stored, when the PIN gives text
     * without the opening tag, or when any step throws. Only the missing-tag case increments
     * PinLoginActivity.invalidPINAttempts.
     */
    public String Decrypt(String pincode) {

        String decryptedUserCredentials = null;

        try {

            strToBeDecrypted = Utility.getSharedPrefStringData(mContext,UserPrefKey);

            if (strToBeDecrypted != null) {

                bADecryptedUserCredential = Base64.decode(strToBeDecrypted, Base64.DEFAULT);
                Cipher cipher = getCipher(pincode, Cipher.DECRYPT_MODE);
                // Encrypt's cipher pads but this one does not, so padding bytes stay at the end of
                // the text. The stored ciphertext length is a multiple of the 16-byte block, which
                // NoPadding requires.
                deCipheredStr = new String(cipher.doFinal(bADecryptedUserCredential));

                // A wrong PIN yields garbage without the marker tags
                if(deCipheredStr.contains("<credentials>")){
                     // Takes the text after the opening tag and before the closing tag, so
                     // trailing padding is dropped. "<credentials>u,p,o,d</credentials>" followed
                     // by pad bytes yields "u,p,o,d".
                     decryptedUserCredentials = deCipheredStr.split("<credentials>")[1].split("</credentials>")[0];
                }else{

                     PinLoginActivity.invalidPINAttempts++;
                     deCipheredStr = null;

                    decryptedUserCredentials = deCipheredStr;
                }

            }
        } catch(BadPaddingException bpe){
            bpe.printStackTrace();

        } catch (Exception e) {

            e.printStackTrace();
        }

        return decryptedUserCredentials;
    }

    /**
     * Returns null if any exception occurs or if the mode is neither encrypt nor decrypt; the
     * callers' doFinal then throws, and they catch it. The key comes from a SHA1PRNG from the
     * Crypto provider seeded with the PIN, or from digestKey when that provider is missing.
     * Encryption and decryption must take the same branch for their keys to match.
     */
    private Cipher getCipher(String pincode,int mode) {

        Cipher cipher = null;
        SecureRandom sr = null;

        try {

            // Key is derived deterministically from the PIN
            SecretKeySpec secretKeySpec;
            try {
                sr = SecureRandom.getInstance(SHA1PRNG, CRYPTO);
                sr.setSeed(pincode.getBytes("UTF-8"));

                KeyGenerator kg = KeyGenerator.getInstance(AES);
                kg.init(SIZE, sr);

                SecretKey key = kg.generateKey();
                secretKeySpec = new SecretKeySpec(key.getEncoded(), AES);
            } catch (NoSuchProviderException e) {
                secretKeySpec = digestKey(pincode);
            }

            if (mode == Cipher.ENCRYPT_MODE) {
                cipher = Cipher.getInstance(AES);
            } else if (mode == Cipher.DECRYPT_MODE) {
                cipher = Cipher.getInstance(AES_NOPAD);
            }

            cipher.init(mode, secretKeySpec);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

        } catch (NoSuchProviderException e) {
            e.printStackTrace();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        } catch (InvalidKeyException e) {
            e.printStackTrace();

        } catch (NoSuchPaddingException e) {
            e.printStackTrace();

        } catch(Exception e){
            e.printStackTrace();
        }

        return cipher;

    }

    /**
     * Hashes the PIN with SHA-256 and keeps the first SIZE / 8 = 16 of its 32 bytes as a 128-bit
     * AES key, so the same PIN always gives the same key.
     */
    private static SecretKeySpec digestKey(String pincode) throws GeneralSecurityException, UnsupportedEncodingException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(pincode.getBytes("UTF-8"));
        return new SecretKeySpec(Arrays.copyOf(digest, SIZE / 8), AES);
    }

}
