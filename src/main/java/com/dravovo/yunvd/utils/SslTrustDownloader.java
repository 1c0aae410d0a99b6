/*
 * Image downloader for Universal Image Loader that refuses content URIs, rejects missing or empty
 * local files, and fetches network images over HttpURLConnection with a fixed Referer header. The
 * constructor takes the platform's default X509 trust manager to build the socket factory used for
 * HTTPS image requests. It also calls createSslContext, which replaces the process-wide default
 * HTTPS socket factory. getStream screens and trims each URI, then the base class dispatches it by
 * scheme to the file, content or network methods overridden here.
 */
package com.dravovo.yunvd.utils;

import android.content.Context;
import android.net.Uri;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslTrustDownloader extends BaseImageDownloader {
    private SSLSocketFactory sslSocketFactory;
    /**
     * The platform's default verifier, attached to each HTTPS connection in getStreamFromNetwork.
     */
    final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    public SslTrustDownloader(Context context) {
        super(context);
        // Throws IllegalStateException if no X509 trust manager can be found, so construction
        // fails outright rather than falling back.
        X509TrustManager trustManager = defaultTrustManager();

        createSslContext();
        sslSocketFactory = new TlsSocketFactory(trustManager);
    }

    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trusted certificates.
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("no X509TrustManager available");
    }

    /**
     * Null key and trust managers make the context use the defaults. Setting it as the default
     * socket factory affects every later HttpsURLConnection in the process, not only this
     * downloader. Any exception is swallowed, leaving the previous default in place.
     */
    public SSLContext createSslContext() {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, null, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return sslContext;
    }

    @Override
    public InputStream getStream(String imageUri, Object extra) throws IOException {
        if (imageUri == null) {
            throw new IOException("image uri is null");
        }
        // The URI is trimmed first, so a URI made only of whitespace counts as empty, and the
        // trimmed form is what gets passed on.
        String normalizedUri = imageUri.trim();
        if (normalizedUri.isEmpty()) {
            throw new IOException("image uri is empty");
        }
        String lower = normalizedUri.toLowerCase(Locale.US);
        if (lower.startsWith("content:") || lower.contains("content://")) {
            throw new FileNotFoundException("blocked content uri: " + normalizedUri);
        }
        // A second check uses the library's own scheme parsing, so a URI it would route to content
        // handling is also refused.
        Scheme scheme = Scheme.ofUri(normalizedUri);
        if (scheme == Scheme.CONTENT) {
            throw new FileNotFoundException("blocked content uri: " + normalizedUri);
        }
        return super.getStream(normalizedUri, extra);
    }

    /**
     * Content URIs fail here as well, even if this method is reached without passing through
     * getStream.
     */
    @Override
    protected InputStream getStreamFromContent(String imageUri, Object extra) throws FileNotFoundException {
        throw new FileNotFoundException("content URI not supported: " + imageUri);
    }

    @Override
    protected InputStream getStreamFromFile(String imageUri, Object extra) throws IOException {
        // Only the path part of the file URI is checked. A zero-length file is rejected before the
        // base class opens it.
        Uri uri = Uri.parse(imageUri);
        String path = uri.getPath();
        if (path == null) {
            throw new IOException("invalid file URI: " + imageUri);
        }
        File file = new File(path);
        if (!file.isFile() || file.length() <= 0L) {
            throw new IOException("file missing: " + path);
        }
        return super.getStreamFromFile(imageUri, extra);
    }


    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        URL url = null;
        try {
            url = new URL(imageUri);
        } catch (MalformedURLException e) {
        }
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // The timeouts are the connectTimeout and readTimeout fields inherited from the base
        // downloader.
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setRequestProperty("Referer", "https://search.douban.com");
        // Only HTTPS connections get the custom socket factory and the default verifier, and plain
        // HTTP connections are left unchanged.
        if (conn instanceof HttpsURLConnection) {
            final HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
            httpsConn.setSSLSocketFactory(sslSocketFactory);
            httpsConn.setHostnameVerifier(hostnameVerifier);
        }

        // The response body is wrapped in a 32 KB buffer.
        return new BufferedInputStream(conn.getInputStream(), 32 * 1024);
    }

    class TrustAllManager implements TrustManager, X509TrustManager {
        public void checkClientTrusted(X509Certificate[] chain, String authType) {}
        public void checkServerTrusted(X509Certificate[] chain, String authType) {}
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }
}
