/*
 * Performs one blocking GET per call and always returns an HttpResponse, never an exception. The
 * connection is opened with the request's headers and redirect flag. The status code and the first
 * value of each header are copied into the response. The body is read only when the status is 200.
 */
package com.alibaba.mobileim.xblink.connect;

import com.alibaba.mobileim.xblink.util.TaoLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Plain blocking HTTP GET.
 */
public class HttpConnector {

    private static final String TAG = "HttpConnector";
    /**
     * Twenty seconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 20000;

    public HttpResponse syncConnect(String url) {
        return syncConnect(new HttpRequest(url));
    }

    public HttpResponse syncConnect(HttpRequest request) {
        HttpResponse response = new HttpResponse();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setInstanceFollowRedirects(request.isRedirect());
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            int code = conn.getResponseCode();
            response.setHttpCode(code);
            // The status line appears in getHeaderFields under a null key, so it is skipped. Names
            // are lower-cased with Locale.US, so "ETag" is stored as "etag".
            for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    response.getHeaders().put(header.getKey().toLowerCase(Locale.US), header.getValue().get(0));
                }
            }
            // Any other status leaves data null, so isSuccess stays false even when the server
            // sent a body.
            if (code == HttpURLConnection.HTTP_OK) {
                response.setData(readAll(conn.getInputStream()));
            }
        } catch (IOException e) {
            // The response keeps whatever code was set before the failure; if no answer came it
            // stays 0.
            TaoLog.w(TAG, "connect " + request.getUrl() + " failed: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }

    /**
     * Reads the stream in 8 KB chunks until read returns 0 or -1, and closes it even when reading
     * fails.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
