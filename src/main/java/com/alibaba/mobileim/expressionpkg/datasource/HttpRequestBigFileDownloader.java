/*
 * Streams the HTTP response body straight into a file in 8 KB chunks, so the body is never held in
 * memory as a whole. All results go through the inherited jsonInterpret callback, when it is set:
 * progress while bytes arrive, success at the end, and onError with a status or exception code.
 * execute returns null on every path. Headers given to the constructor are sent with the request,
 * and a partly written file is deleted when an exception stops the transfer.
 */
package com.alibaba.mobileim.expressionpkg.datasource;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.util.http.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

/**
 * Downloads a large file to a local path, reporting progress in percent; onSuccess gets the path.
 */
public class HttpRequestBigFileDownloader extends HttpRequest {

    private static final String TAG = "HttpRequestBigFileDownloader";

    private final String filePath;
    private final Map<String, String> headers;

    public HttpRequestBigFileDownloader(String url, String filePath, Map<String, String> headers, IWxCallback callback) {
        super(callback, url);
        this.filePath = filePath;
        this.headers = headers;
    }

    @Override
    public byte[] execute() {
        HttpURLConnection connection = null;
        File file = new File(filePath);
        try {
            File dir = file.getParentFile();
            // Missing parent folders are created first so that the FileOutputStream below can open
            // the target path.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int code = connection.getResponseCode();
            // Any status other than 200 is reported with the status itself as the error code. This
            // return happens before the target file is opened for writing.
            if (code != HttpURLConnection.HTTP_OK) {
                onError(code, "http status " + code);
                return null;
            }
            // getContentLength yields -1 when the server sends no length. The total > 0 check
            // below then switches progress reports off.
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long read = 0;
                // Starting at -1 makes sure the first computed value is reported, even when it is
                // 0. After that, a value is sent only when it changes.
                int lastProgress = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    read += n;
                    if (total > 0 && jsonInterpret != null) {
                        // The scale is 99, so progress tops out at 99 and completion is signalled
                        // by onSuccess. For example, 500 of 1000 bytes gives 500*99/1000 = 49. The
                        // long multiply avoids int overflow on large files.
                        int progress = (int) (read * 99 / total);
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            jsonInterpret.onProgress(progress);
                        }
                    }
                }
            } finally {
                // Both streams are closed before onSuccess, so the file is complete when its path
                // is reported.
                out.close();
                in.close();
            }
            if (jsonInterpret != null) {
                jsonInterpret.onSuccess(filePath);
            }
        } catch (SocketTimeoutException e) {
            // The partial file is deleted so that a failed transfer does not leave a truncated
            // file at filePath.
            file.delete();
            onError(HTTP_ERROR_CODE_SocketTimeoutException, e.toString());
        } catch (IOException e) {
            file.delete();
            onError(HTTP_ERROR_CODE_IOException, e.toString());
        } catch (Exception e) {
            file.delete();
            onError(HTTP_ERROR_CODE_Exception, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    private void onError(int code, String info) {
        WxLog.w(TAG, "download " + url + " failed: " + info);
        if (jsonInterpret != null) {
            jsonInterpret.onError(code, info);
        }
    }
}
