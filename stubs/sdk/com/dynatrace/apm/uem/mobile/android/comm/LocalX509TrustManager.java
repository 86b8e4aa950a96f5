// Stand-in for the Dynatrace agent class (outside SDK, not in the first commit): trust manager of the agent's HTTPS sender.
package com.dynatrace.apm.uem.mobile.android.comm;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts the certificates of the given key store (the system's if null), or any certificate when asked to.
 */
public class LocalX509TrustManager implements X509TrustManager {

    private final X509TrustManager mDelegate;
    private final boolean mAnyCert;

    public LocalX509TrustManager(KeyStore keyStore, boolean anyCert) throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        X509TrustManager delegate = null;
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                delegate = (X509TrustManager) tm;
                break;
            }
        }
        if (delegate == null) {
            throw new GeneralSecurityException("No X509TrustManager");
        }
        mDelegate = delegate;
        mAnyCert = anyCert;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (!mAnyCert) {
            mDelegate.checkClientTrusted(chain, authType);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (!mAnyCert) {
            mDelegate.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return mAnyCert ? new X509Certificate[0] : mDelegate.getAcceptedIssuers();
    }
}
