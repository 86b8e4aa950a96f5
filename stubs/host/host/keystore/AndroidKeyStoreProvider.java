// Stand-in for the device's Android keystore (Robolectric has no "AndroidKeyStore" JCA provider): keys kept in memory.
package host.keystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/**
 * JCA provider "AndroidKeyStore": a KeyStore of secret keys by alias, an AES KeyGenerator taking a
 * KeyGenParameterSpec, and the "AES/CBC/PKCS7Padding" Cipher the JDK lacks. The host calls {@link #install()}.
 */
public final class AndroidKeyStoreProvider extends Provider {

    public static final String NAME = "AndroidKeyStore";

    /** Keys of the whole process (one device), by alias. */
    static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<String, SecretKey>();

    public AndroidKeyStoreProvider() {
        super(NAME, 1.0, "Stand-in for the Android keystore");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyGenerator.AES", AesKeyGenerator.class.getName());
        put("Cipher.AES/CBC/PKCS7Padding", AesCbcPkcs7Cipher.class.getName());
    }

    /** Registers the provider unless a provider of that name is already registered, and empties it: a new device. */
    public static synchronized void install() {
        if (Security.getProvider(NAME) == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
        KEYS.clear();
    }

    /** KeyStore "AndroidKeyStore": secret keys only, no password, nothing written anywhere. */
    public static final class Store extends KeyStoreSpi {

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return KEYS.get(alias);
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) {
            SecretKey key = KEYS.get(alias);
            return key != null ? new KeyStore.SecretKeyEntry(key) : null;
        }

        @Override
        public void engineSetEntry(String alias, KeyStore.Entry entry, KeyStore.ProtectionParameter protParam)
                throws KeyStoreException {
            if (!(entry instanceof KeyStore.SecretKeyEntry)) {
                throw new KeyStoreException("Only secret keys are kept");
            }
            KEYS.put(alias, ((KeyStore.SecretKeyEntry) entry).getSecretKey());
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
                throws KeyStoreException {
            if (!(key instanceof SecretKey)) {
                throw new KeyStoreException("Only secret keys are kept");
            }
            KEYS.put(alias, (SecretKey) key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Encoded keys are not supported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("Certificates are not supported");
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // No creation date is kept, unlike Android, which returns the date the entry was made.
            return null;
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(new ArrayList<String>(KEYS.keySet()));
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        /**
         * Nothing is written, unlike Android, which throws UnsupportedOperationException here.
         */
        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        /**
         * The stream is ignored, unlike Android, which rejects a non-null stream.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }

    /**
     * KeyGenerator "AES": init takes an android.security.keystore.KeyGenParameterSpec (read by reflection,
     * so it works whichever class loader loaded it); the key is stored under spec.getKeystoreAlias().
     */
    public static final class AesKeyGenerator extends KeyGeneratorSpi {

        private String mAlias;
        private int mKeySize = 128;
        private SecureRandom mRandom = new SecureRandom();

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            try {
                // Only the alias and key size are read from the spec; purposes, block modes and
                // paddings are ignored, so the key works with any AES mode here, unlike Android,
                // which rejects uses the spec did not authorize.
                mAlias = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
                int size = (Integer) params.getClass().getMethod("getKeySize").invoke(params);
                mKeySize = size > 0 ? size : 128;
            } catch (Exception e) {
                throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required", e);
            }
            if (mAlias == null || (mKeySize != 128 && mKeySize != 192 && mKeySize != 256)) {
                throw new InvalidAlgorithmParameterException("Bad alias or key size");
            }
            if (random != null) {
                mRandom = random;
            }
        }

        @Override
        protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException("KeyGenParameterSpec required");
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("KeyGenParameterSpec required");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            if (mAlias == null) {
                throw new IllegalStateException("Not initialized");
            }
            byte[] bytes = new byte[mKeySize / 8];
            mRandom.nextBytes(bytes);
            // The raw key bytes stay readable through getEncoded(), unlike Android, where keystore
            // secret keys return null there; a key under the same alias is replaced.
            SecretKey key = new SecretKeySpec(bytes, "AES");
            KEYS.put(mAlias, key);
            return key;
        }
    }

    /** Cipher "AES/CBC/PKCS7Padding": the JDK's "AES/CBC/PKCS5Padding" (the same padding for AES). */
    public static final class AesCbcPkcs7Cipher extends CipherSpi {

        private final Cipher mCipher;

        public AesCbcPkcs7Cipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
            mCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        }

        @Override
        protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
            if (!"CBC".equalsIgnoreCase(mode)) {
                throw new NoSuchAlgorithmException(mode);
            }
        }

        @Override
        protected void engineSetPadding(String padding) throws NoSuchPaddingException {
            if (!"PKCS7Padding".equalsIgnoreCase(padding)) {
                throw new NoSuchPaddingException(padding);
            }
        }

        @Override
        protected int engineGetBlockSize() {
            return mCipher.getBlockSize();
        }

        @Override
        protected int engineGetOutputSize(int inputLen) {
            return mCipher.getOutputSize(inputLen);
        }

        @Override
        protected byte[] engineGetIV() {
            return mCipher.getIV();
        }

        @Override
        protected AlgorithmParameters engineGetParameters() {
            return mCipher.getParameters();
        }

        @Override
        protected void engineInit(int opmode, Key key, SecureRandom random) throws java.security.InvalidKeyException {
            mCipher.init(opmode, key, random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws java.security.InvalidKeyException, InvalidAlgorithmParameterException {
            // The caller's IV is passed through even when encrypting, unlike Android, which by
            // default rejects a caller-provided IV for encryption with a keystore key unless
            // randomized encryption was turned off in the spec.
            mCipher.init(opmode, key, params, random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
                throws java.security.InvalidKeyException, InvalidAlgorithmParameterException {
            mCipher.init(opmode, key, params, random);
        }

        @Override
        protected byte[] engineUpdate(byte[] input, int offset, int len) {
            return mCipher.update(input, offset, len);
        }

        @Override
        protected int engineUpdate(byte[] input, int offset, int len, byte[] output, int outOffset)
                throws ShortBufferException {
            return mCipher.update(input, offset, len, output, outOffset);
        }

        @Override
        protected byte[] engineDoFinal(byte[] input, int offset, int len)
                throws IllegalBlockSizeException, BadPaddingException {
            return mCipher.doFinal(input, offset, len);
        }

        @Override
        protected int engineDoFinal(byte[] input, int offset, int len, byte[] output, int outOffset)
                throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
            return mCipher.doFinal(input, offset, len, output, outOffset);
        }
    }
}
