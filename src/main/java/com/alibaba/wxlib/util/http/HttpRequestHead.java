/*
 * Sends HEAD requests to the URL given at construction to obtain a status code, with static
 * helpers that report whether the device has an active network that is connected or connecting.
 */
package com.alibaba.wxlib.util.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.wxlib.log.BaseLog;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.https.CreateHttpOrHtppsUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpRequestHead extends HttpRequest {
    private static final String TAG = "HttpRequestHead";

    public HttpRequestHead(String url) {
        super(null, url);
    }

    @Override
    protected byte[] execute() {
        return null;
    }

    /**
     * Returns the status code, or 0 if the URL is malformed or no status arrives. The code is
     * stored before getInputStream, so a 404 still returns 404 even though that call then throws.
     */
    public int doHttpRequestHead() {
        HttpURLConnection hURLConnection = null;
        // This disables HTTP keep-alive for the whole process, not only for this request.
        System.setProperty("http.keepAlive", "false");
        int code = 0;
        try {
            URL urlString = new URL(url);
            hURLConnection = CreateHttpOrHtppsUtil.create(urlString);
            hURLConnection.setRequestMethod("HEAD");
            code = hURLConnection.getResponseCode();
            hURLConnection.getInputStream().close();
            BaseLog.d(TAG, "doHttpRequestHead:" + url);
        } catch (MalformedURLException e1) {
            // Each failure log records whether a network was available at that moment.
            BaseLog.e(TAG, e1.getMessage() + " networkInfo = " + isNetworkAvailable(SysUtil.sApp), e1);
        } catch (IOException e) {
            BaseLog.e(TAG, e.getMessage() + " networkInfo = " + isNetworkAvailable(SysUtil.sApp), e);
        } catch (Throwable e) {
            BaseLog.e(TAG, e.getMessage() + " networkInfo = " + isNetworkAvailable(SysUtil.sApp), e);
        } finally {
            if (hURLConnection != null) {
                hURLConnection.disconnect();
            }
        }

        return code;
    }

    /**
     * 判断网络是否有效
     */
    public static boolean isNetworkAvailable(Context context) {
        // False when there is no active network.
        NetworkInfo info = HttpRequestHead.getNetworkInfo(context);
        if (info == null) {
            return false;
        } else {
            return info.isConnectedOrConnecting();
        }
    }

    /**
     * 获得网络信息
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager connectivity = null;
        NetworkInfo info = null;
        // Any exception here, such as one from a null context, is swallowed and yields null.
        try {
            connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null)
                info = connectivity.getActiveNetworkInfo();
        } catch (Exception e) {
        }
        return info;
    }
}
