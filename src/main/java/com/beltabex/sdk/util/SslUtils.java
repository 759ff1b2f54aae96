/*
 * Builds TLS socket factories. Trust comes from the platform CA store, with a fallback to
 * caller-supplied certificates, and a client key can optionally come from a BKS keystore.
 * createSocketFactory loads both kinds of manager, picks the first X509 trust manager built from
 * the supplied certificates and wraps it in FallbackTrustManager. It then uses them to initialise
 * a TLS SSLContext.
 */
package com.beltabex.sdk.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 工具类
 */
public class SslUtils {

    /**
     * Checked exceptions from building the context are rethrown as AssertionError, so callers see
     * an Error rather than a checked exception. Failures inside the loading helpers are only
     * printed and return null.
     */
    public static SSLSocketFactory createSocketFactory(
            InputStream[] certificates, InputStream keystore, String password) {

        try {
            TrustManager[] trustManagers = loadTrustManagers(certificates);
            // Yields null unless both a keystore and a password are given; SSLContext.init treats
            // null key managers as a request for its defaults.
            KeyManager[] keyManagers = loadKeyManagers(keystore, password);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers, new TrustManager[]{
                            new FallbackTrustManager(findX509TrustManager(trustManagers))},
                    new SecureRandom());

            return sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            throw new AssertionError(e);
        } catch (KeyStoreException e) {
            throw new AssertionError(e);
        }
    }

    private static KeyManager[] loadKeyManagers(InputStream keystore, String password) {
        KeyManager[] keyManagers = null;

        // The stream and the password are both required, and the same password opens the store and
        // unlocks its keys.
        if (keystore != null && password != null) {
            try {
                KeyStore keyStore = KeyStore.getInstance("BKS");
                keyStore.load(keystore, password.toCharArray());

                KeyManagerFactory keyManagerFactory =
                        KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagerFactory.init(keyStore, password.toCharArray());

                keyManagers = keyManagerFactory.getKeyManagers();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnrecoverableKeyException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                // Any failure is printed and leaves keyManagers null.
                e.printStackTrace();
            }
        }

        return keyManagers;
    }

    private static TrustManager[] loadTrustManagers(InputStream ...certificates) {
        TrustManager[] trustManagers = null;
        if (certificates != null && certificates.length > 0) {
            try {
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                // Uses an in-memory store of the platform default type; load(null) initialises it
                // empty, which must happen before entries can be added.
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());

                keyStore.load(null);

                int index = 0;
                for (InputStream certificate : certificates) {
                    // Aliases are "0", "1" and so on in array order, and each stream is closed
                    // after its certificate is stored.
                    keyStore.setCertificateEntry(Integer.toString(index++),
                            certificateFactory.generateCertificate(certificate));

                    if (certificate != null) {
                        try {
                            certificate.close();
                        } catch (IOException ignored) {
                        }
                    }
                }

                TrustManagerFactory trustManagerFactory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(keyStore);

                trustManagers = trustManagerFactory.getTrustManagers();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (Exception e) {
                // Any failure is printed and leaves trustManagers null.
                e.printStackTrace();
            }
        }

        return trustManagers;
    }

    /**
     * Returns the first X509TrustManager in trustManagers, if any.
     */
    private static X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
        // Returns the first match, or null if the array holds no X509TrustManager.
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        return null;
    }

    /**
     * 先用系统信任管理器校验服务器证书，失败时再用备用信任管理器校验
     */
    private static class FallbackTrustManager implements X509TrustManager {
        private X509TrustManager systemTrustManager;
        private X509TrustManager fallbackTrustManager;

        public FallbackTrustManager(X509TrustManager fallbackTrustManager)
                throws NoSuchAlgorithmException, KeyStoreException {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initialising with a null KeyStore makes the factory use the platform's default CA
            // store.
            trustManagerFactory.init((KeyStore) null);

            systemTrustManager = findX509TrustManager(trustManagerFactory.getTrustManagers());
            this.fallbackTrustManager = fallbackTrustManager;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // 不校验客户端证书
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                // The system trust manager is tried first. Only a CertificateException from it
                // passes the chain to the supplied certificates, and an exception from that
                // fallback propagates and fails the handshake.
                systemTrustManager.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                fallbackTrustManager.checkServerTrusted(chain, authType);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // 不实现
            return new X509Certificate[0];
        }
    }
}
