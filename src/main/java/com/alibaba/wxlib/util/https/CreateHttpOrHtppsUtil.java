/*
 * Opens an HttpURLConnection for a URL and, for https only, gives it a socket factory built from a
 * fresh TLS context. The connection is returned before it connects, so callers can still set the
 * method and headers.
 */
package com.alibaba.wxlib.util.https;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Opens a connection for an http or an https URL.
 */
public class CreateHttpOrHtppsUtil {

    /**
     * new URL throws MalformedURLException, which is an IOException, for text that is not a valid
     * URL.
     */
    public static HttpURLConnection create(String url) throws IOException {
        return create(new URL(url));
    }

    public static HttpURLConnection create(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        if (conn instanceof HttpsURLConnection) {
            // The checked SSL setup errors are wrapped, so callers handle a single IOException
            // type.
            try {
                ((HttpsURLConnection) conn).setSSLSocketFactory(createSSLSocketFactory());
            } catch (NoSuchAlgorithmException e) {
                throw new IOException(e);
            } catch (KeyManagementException e) {
                throw new IOException(e);
            }
        }
        return conn;
    }

    public static SSLSocketFactory createSSLSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        // Passing null to init makes the context use the default key managers, trust managers and
        // random source. Each call builds a new context.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, null, null);
        return context.getSocketFactory();
    }
}
