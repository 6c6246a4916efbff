/*
 * Builds a TLS socket factory from optional root certificates read from app assets and an optional
 * BKS client key store, and can install it as the default for HttpsURLConnection. openAssets opens
 * the named assets, createTrustManagers parses each stream as an X.509 certificate into an empty
 * key store, and createKeyManagers loads the client store; buildSocketFactory feeds both into a
 * TLS SSLContext. When either builder yields null, SSLContext receives null for that side and uses
 * the installed provider's defaults.
 */
package app.net;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SslUtils {

    /**
     * Empty, so openAssets in installDefaultSsl returns null and system trust applies.
     */
    private static final String[] assetNames = new String[]{};

    /**
     * Returns null when the context or names are missing or empty, or when any asset fails to
     * open. Otherwise the streams follow the order of the names, and createTrustManagers closes
     * the ones it parses.
     */
    public static InputStream[] openAssets(Context context, String... assetNames) {
        if (context != null && assetNames != null && assetNames.length > 0) {
            try {
                AssetManager assets = context.getAssets();
                InputStream[] ret = new InputStream[assetNames.length];

                for (int i = 0; i < assetNames.length; ++i) {
                    ret[i] = assets.open(assetNames[i]);
                }

                return ret;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * NoSuchAlgorithmException and KeyManagementException are rethrown as AssertionError, while
     * failures inside the two manager builders come back as null and fall through to defaults.
     */
    public static SSLSocketFactory buildSocketFactory(InputStream[] rootCertificates, InputStream keyCert, String keyCertPassword) {
        try {
            TrustManager[] privateTrustManagers = createTrustManagers(rootCertificates);
            KeyManager[] privateKeyManagers = createKeyManagers(keyCert, keyCertPassword);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // 没有自定义证书时传入null，使用系统默认的证书校验
            sslContext.init(privateKeyManagers, privateTrustManagers != null && privateTrustManagers.length > 0 ? privateTrustManagers : null, new SecureRandom());
            SSLSocketFactory ssf = sslContext.getSocketFactory();
            return ssf;
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Each call returns a new verifier, and all of them share the same captured platform verifier.
     */
    public static SslUtils.AllowAllHostnameVerifier createAllowAllVerifier() {
        return new SslUtils.AllowAllHostnameVerifier();
    }

    /**
     * 安装默认证书，assets目录下未添加证书时使用系统默认的证书校验
     */
    public static void installDefaultSsl(Context context) {
        InputStream[] rootCertificates = openAssets(context, assetNames);

        SSLSocketFactory socketFactory = buildSocketFactory(rootCertificates, null, null);
        // Affects every HttpsURLConnection created afterwards in the process, not existing ones.
        HttpsURLConnection.setDefaultSSLSocketFactory(socketFactory);
    }

    /**
     * Both the stream and the password are required, and the same password opens the store and its
     * keys. Any failure, such as a wrong password, is printed and yields null.
     */
    private static KeyManager[] createKeyManagers(InputStream keyCert, String keyCertPassword) {
        if (keyCert == null || keyCertPassword == null) {
            return null;
        }

        try {
            KeyStore clientKeyStore = KeyStore.getInstance("BKS");
            clientKeyStore.load(keyCert, keyCertPassword.toCharArray());

            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(clientKeyStore, keyCertPassword.toCharArray());

            return factory.getKeyManagers();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The key store starts empty via load(null). A certificate that fails to parse aborts the
     * whole set and returns null, which buildSocketFactory treats as no custom trust.
     */
    private static TrustManager[] createTrustManagers(InputStream... rootCertificates) {
        if (rootCertificates == null || rootCertificates.length <= 0) {
            return null;
        }

        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null);

            int index = 0;
            for (InputStream rootCertificate : rootCertificates) {
                // The index increments after use, so certificates get the aliases "0", "1" and so
                // on, in input order.
                keyStore.setCertificateEntry(Integer.toString(index++), certificateFactory.generateCertificate(rootCertificate));

                if (rootCertificate != null) {
                    try {
                        rootCertificate.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);

            return trustManagerFactory.getTrustManagers();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static class AllowAllHostnameVerifier implements HostnameVerifier {
        /**
         * Captured once, when the class initializes, so later changes to the platform default are
         * not seen. verify accepts exactly what this verifier accepts.
         */
        private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

        @Override
        public boolean verify(String arg0, SSLSession arg1) {
            return PLATFORM_VERIFIER.verify(arg0, arg1);
        }
    }
}
