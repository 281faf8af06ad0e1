/*
 * Performs HTTP GET requests in three ways: a text request that is retried once, a download into
 * memory, and a download into a file through a temp file written beside the target path. The
 * constructors build the final URL up front, appending encoded query pairs and an appId parameter.
 * requestResource and requestBigResource each call internalRequestResource up to twice, and
 * instance state carries across those attempts. mCurrentPos resumes the body with a Range header,
 * mIsDnsFailed switches the next attempt to a cached IP, and mIsRetried holds back onError until a
 * repeat failure. Both request paths share mIsRetried, so once any request has run on an instance,
 * simpleHttpRequest no longer retries and onError fires on the first failure.
 */
package com.alibaba.wxlib.util.http;

import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.di.custom.IMQianniuDiWxLibHolder;
import com.alibaba.wxlib.log.BaseLog;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.wxlib.util.NetworkUtil;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.WXFileTools;
import com.alibaba.wxlib.util.dns.DnsCache;
import com.alibaba.wxlib.util.https.CreateHttpOrHtppsUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HttpRequestGet extends HttpRequest {
    private static final String TAG = "HttpRequestGet";

    private static final String HTTP_TIME_TAG = "http_time";
    /**
     * Open stream on the temp file. It is null when no destination path was given or the temp file
     * could not be opened, and it is set to null after a 404.
     */
    private FileOutputStream mFileResult;
    private File mTempDestFile;
    /**
     * When non-empty, downloaded bytes go to the temp file instead of mResult.
     */
    private String mDestFilePath;
    /**
     * In-memory body for downloads without a destination path; it is kept across attempts and
     * reset when a retry gets a full 200 body.
     */
    private ByteArrayOutputStream mResult = new ByteArrayOutputStream();

    /**
     * Bytes received so far across attempts; a positive value makes the next attempt send a Range
     * header, and it is the numerator of progress percentages.
     */
    private float mCurrentPos = 0;
    private HttpURLConnection mConnection = null;

    /**
     * Query-free URL passed through getMonitorUrl, used as the key for monitor counters.
     */
    private String monitorPoint;
    /**
     * Set in the finally block of every attempt, so it is false only during the first attempt;
     * while it is false, failures do not reach onError.
     */
    private boolean mIsRetried;

    /**
     * Set when an attempt fails with a no-address DNS error; later attempts then connect to the IP
     * stored in DnsCache.
     */
    private boolean mIsDnsFailed;


    /**
     * appendAppId leaves the URL alone when it already contains &appId.
     */
    public HttpRequestGet(String url) {
        super(null, appendAppId(url));
    }

    public HttpRequestGet(String url, IWxCallback callback) {
        super(callback, appendAppId(url));
    }

    public HttpRequestGet(String url, Map<String, String> paramsMap, IWxCallback callback) {
        super(callback, appendParams(url, paramsMap));
    }

    /**
     * The response is written to destFilePath plus "temp" and copied to destFilePath once
     * complete; if the temp file cannot be opened the error is only logged and mFileResult stays
     * null.
     */
    public HttpRequestGet(String url, String destFilePath, Map<String, String> paramsMap, IWxCallback callback) {
        super(callback, appendParams(url, paramsMap));
        mDestFilePath = destFilePath;

        if (!TextUtils.isEmpty(destFilePath)) {
            mTempDestFile = new File(destFilePath + "temp");
        }

        if (!TextUtils.isEmpty(destFilePath)) {
            StorageConstant.getFilePath();
            try {
                mFileResult = new FileOutputStream(mTempDestFile);
            } catch (FileNotFoundException fe) {
                BaseLog.e("WxException", fe.getMessage(), fe);
            }
        }
    }

     public HttpRequestGet(String url, boolean isUrlWithSource, IWxCallback callback) {
        super(callback, appendAppId(url, isUrlWithSource));
    }

    /**
     * 根据参数串生成url
     */
    private static String appendParams(String url, Map<String, String> paramsMap) {
        // A null map leaves the URL untouched, so no appId is added either.
        if (null != paramsMap) {
            StringBuilder urlBuider = new StringBuilder(url);

            boolean isISV = !TextUtils.isEmpty(paramsMap.get("ISV"));
            // Removing the marker changes the caller's own map.
            if (isISV) {
                // 删除ISV的标记，请求参数里面没有这个字段
                paramsMap.remove("ISV");
            }
            // get请求的参数
            if (null != paramsMap) {
                Iterator<Entry<String, String>> iter = paramsMap.entrySet().iterator();
                int i = 0;
                while (iter.hasNext()) {
                    Entry<String, String> entry = iter.next();
                    // Null or empty values are skipped and do not advance i, so the next non-empty
                    // pair still counts as the first.
                    if (!TextUtils.isEmpty(entry.getValue())) {
                        if (i > 0) {
                            try {
                                urlBuider.append("&").append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                BaseLog.e("WxException", e.getMessage(), e);
                            }
                        } else {
                            try {
                                urlBuider.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                BaseLog.e("WxException", e.getMessage(), e);
                            }
                        }
                        i++;
                    }
                }
            }

            // 如果是ISV，不用加appid
            if (isISV) {
                url = urlBuider.toString();
            } else {
                url = appendAppId(urlBuider.toString());
            }
        }
        return url;
    }


    /**
     * 为http请求添加appId参数，如果带?号，则后面接&，否则接?<br>
     * 已含有&appId时不再添加
     */
    private static String appendAppId(String url) {
        if (url == null) {
            return null;
        } else {
            if (url.indexOf("&appId") < 0) {
                if (url != null && url.indexOf("?") != -1) {
                    url = url.trim() + "&appId=" + sAppType;
                } else if (url != null) {
                    url = url.trim() + "?appId=" + sAppType;
                }
            }
        }
        return url;
    }


    /**
     * 为http请求添加appId参数，如果带?号，则后面接&，否则接?
     */
    private static String appendAppId(String url, boolean isUrlWithSource) {
        // With the flag false the URL is returned as given; with it true, appId is appended even
        // if one is already present.
        if (isUrlWithSource) {
            if (url != null && url.indexOf("?") != -1) {
                url = url.trim() + "&appId=" + sAppType;
            } else if (url != null) {
                url = url.trim() + "?appId=" + sAppType;
            }
        }
        return url;
    }

    @Override
    public byte[] execute() {
        // The response text reaches the caller only through jsonInterpret's onSuccess or onError,
        // since this method always returns null.
        simpleHttpRequest();
        return null;
    }

    /**
     * 请求http资源内容，需要外部确认url是有效的http链接
     */
    public byte[] requestResource() {
        // Two attempts in all; every failed attempt is followed by a one-second sleep, including
        // the last one before null is returned, and an interrupt only cuts that sleep short and is
        // logged.
        int retryCount = 1;

        while (!internalRequestResource(this.url)) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                BaseLog.e(TAG, "requestResource " + e.getMessage(), e);
            }
            if (retryCount <= 0) {
                return null;
            }
            retryCount--;
        }

        if (mResult == null) {
            return null;
        } else {
            try {
                // Closing a ByteArrayOutputStream does not affect its contents, so toByteArray
                // still returns the whole body.
                mResult.close();
            } catch (IOException e) {
                BaseLog.e(TAG, "requestResource " + e.getMessage(), e);
                return null;
            }
        }

        return mResult.toByteArray();

    }

    /**
     * 请求http大文件存放到本地， 需要外部确认url是有效的http链接
     */
    public boolean requestBigResource() {
        // Two attempts as in requestResource, but the one-second pause happens only before the
        // retry.
        int retryCount = 1;

        while (!internalRequestResource(this.url)) {

            if (retryCount > 0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    BaseLog.e(TAG, "requestBigResource " + e.getMessage(), e);
                }
            }
            if (retryCount <= 0) {
                // On final failure the stream is closed, but the partial temp file is left on
                // disk.
                if (mFileResult != null) {
                    try {
                        mFileResult.close();
                    } catch (IOException e) {
                        BaseLog.e(TAG, "requestBigResource " + e.getMessage(), e);
                    }
                }
                return false;
            }
            retryCount--;
        }

        // mFileResult is null after a 404 or when the temp file never opened, so both cases report
        // false even though a 404 made internalRequestResource return true.
        if (mFileResult == null) {
            return false;
        } else {
            try {
                mFileResult.close();
            } catch (IOException e) {
                BaseLog.e(TAG, "requestBigResource " + e.getMessage(), e);
                return false;
            }
        }

        return true;
    }

    /**
     * Runs one GET attempt and returns true for a complete body or a 404. Any exception returns
     * false, including a failed copy and an error status whose body cannot be read. Output is
     * appended to mResult or mFileResult, continuing from mCurrentPos.
     */
    private boolean internalRequestResource(String path) {
        boolean isReturn = false;

        BaseLog.v(HTTP_TIME_TAG, "internalRequestResource begin, url:" + path);

        if (TextUtils.isEmpty(path)) {
            return false;
        }

        InputStream inputStream = null;
        String responeMsg = "";
        int responeCode = 0;
        try {
            URL url = new URL(path.trim());
            int index = path.indexOf("?");
            monitorPoint = index == -1 ? path : path.substring(0, index);

            monitorPoint = getMonitorUrl(monitorPoint).url;

            AppMonitorWrapper.counterCommit("Core", "http", monitorPoint, 1);
            mConnection = null;
            // A connection supplied by the holder is used as it is, so none of the headers,
            // timeouts or Range below are applied to it.
            if (IMQianniuDiWxLibHolder.getInstance().isQianniuTaoPanImgUrl(path)) {
                mConnection = IMQianniuDiWxLibHolder.getInstance().getHttpUrlConnectionFromQianniuTaoPanImgUrl(path);
            }

            if (null == mConnection) {
                mConnection = CreateHttpOrHtppsUtil.create(url);

                // Only after an earlier DNS failure: the host in the URL is replaced by the cached
                // IP and the real host is sent as Host. For HTTPS the certificate is checked
                // against that host rather than the IP. With no cached IP, the connection made
                // just above is kept.
                if (mIsDnsFailed) {
                    DnsCache dnsCache = DnsCache.getInstance();
                    String ip = dnsCache.getDnsCache(url.getHost());
                    if (!TextUtils.isEmpty(ip)) {
                        mConnection = CreateHttpOrHtppsUtil.create(path.replaceFirst(url.getHost(), ip));
                        mConnection.setRequestProperty("Host", url.getHost());
                        if (mConnection instanceof HttpsURLConnection) {
                            ((HttpsURLConnection) mConnection).setHostnameVerifier(new HostnameVerifier() {
                                @Override
                                public boolean verify(String s, SSLSession sslSession) {
                                    // Reads mConnection when verification happens, and falls back
                                    // to the URL host if no Host header is set.
                                    String host = mConnection.getRequestProperty("Host");
                                    if (null == host) {
                                        host = mConnection.getURL().getHost();
                                    }

                                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSession);
                                }
                            });
                        }
                    }
                }

                mConnection.setRequestProperty("Accept", "image/gif, image/x-xbitmap, image/jpeg, " + "image/pjpeg, application/x-shockwave-flash, application/vnd.ms-powerpoint, "
                        + "application/vnd.ms-excel, application/msword, */*");

                mConnection.setRequestProperty("Accept-Language", "zh-cn");
                mConnection.setRequestProperty("Content-type", "text/html");
                mConnection.setRequestProperty("User-Agent", sUserAgent);
                mConnection.setRequestProperty("Accept-Encoding", "gzip");
                mConnection.setUseCaches(false);
                // Connect and read each time out after 30 seconds.
                mConnection.setConnectTimeout(30000);
                mConnection.setReadTimeout(30000);
                mConnection.setRequestMethod("GET");

                // Resumes after bytes stored by an earlier attempt; e.g. 4096 bytes already
                // received gives "bytes=4096-".
                if (mCurrentPos > 0) {
                    mConnection.addRequestProperty("Range", "bytes=" + (long) mCurrentPos + "-");
                }
            }

            // This is where the connection is made; if it throws, responeCode stays 0 and that 0
            // is what onError and the dns monitor keys receive.
            responeCode = mConnection.getResponseCode();
            responeMsg = mConnection.getResponseMessage();


            if (responeCode == HttpURLConnection.HTTP_OK) {
                AppMonitorWrapper.alarmCommitSuccess("Core", "http", monitorPoint);
                // A full body replaces anything written by an earlier attempt.
                if (mCurrentPos > 0) {
                    mResult.reset();
                    if (mFileResult != null) {
                        mFileResult.getChannel().truncate(0);
                    }
                    mCurrentPos = 0;
                }
                DnsCache dnsCache = DnsCache.getInstance();
                // The IP is re-resolved and cached on every 200 for later fallback. A lookup
                // failure here is logged and does not fail the attempt.
                try {
                    dnsCache.saveDnsCache(url.getHost(), InetAddress.getByName(url.getHost()).getHostAddress());
                } catch (IOException e) {
                    BaseLog.e(TAG, "internalRequestResource " + e.getMessage(), e);
                }
                // After a DNS failure, a 200 here means the cached-IP fallback worked, and that is
                // reported to the monitor.
                if (mIsDnsFailed) {
                    AppMonitorWrapper.alarmCommitSuccess("Core", "dns", monitorPoint);

                    AppMonitorWrapper.counterCommit("Core", "dns", monitorPoint, 1);
                }
            } else if (responeCode == HttpURLConnection.HTTP_NOT_FOUND) {
                // A 404 ends the download: the temp file is closed and deleted, onError fires, and
                // true is returned so the callers do not retry; the finally block still
                // disconnects.
                if (mFileResult != null) {
                    try {
                        mFileResult.close();
                    } catch (IOException e) {
                        BaseLog.e(TAG, "internalRequestResource " + e.getMessage(), e);
                    }
                    mTempDestFile.delete();
                }
                mFileResult = null;
                isReturn = true;

                if (null != jsonInterpret) {
                    jsonInterpret.onError(responeCode, responeMsg);
                }

                return true;
            } else {
                // Other statuses are reported as failures but reading still goes on; for statuses
                // of 400 and up, getInputStream throws and control passes to the catch.
                AppMonitorWrapper.alarmCommitFail("Core", "http", monitorPoint, String.valueOf(responeCode), mConnection.getResponseMessage());
            }

            // Only a Content-Encoding that contains gzip is unwrapped; any other body is read raw.
            if (!TextUtils.isEmpty(mConnection.getContentEncoding())) {
                String contentEncoding = mConnection.getContentEncoding().toLowerCase();
                if (!TextUtils.isEmpty(contentEncoding) && contentEncoding.indexOf("gzip") >= 0) {
                    inputStream = new GZIPInputStream(mConnection.getInputStream());
                }
            }

            if (null == inputStream) {
                inputStream = mConnection.getInputStream();
            }

            // This is -1 when the length is unknown, and then no progress is reported.
            int fileSize = mConnection.getContentLength();
            if (null != jsonInterpret) {
                if (fileSize > 0) {
                    // mCurrentPos is a float, so this divides in floating point; e.g. 2500 of
                    // 10000 bytes reports 25.
                    jsonInterpret.onProgress((int) ((mCurrentPos / fileSize) * 100));
                }
            }

            byte[] buffer = null;
            if (null != jsonInterpret) {
                buffer = new byte[256];
            } else {
                buffer = new byte[1024];
            }

            // 每读取约5%的内容回调一次进度
            int updateSize = (int) (fileSize / 20.0);
            int currentSize = 0;
            int readSize = 0;
            while ((readSize = inputStream.read(buffer)) != -1) {
                currentSize += readSize;
                if (TextUtils.isEmpty(mDestFilePath)) {
                    mResult.write(buffer, 0, readSize);
                } else {
                    mFileResult.write(buffer, 0, readSize);
                }
                mCurrentPos += readSize;

                // Example: for fileSize 10000, updateSize is 500, so progress fires about every
                // 500 bytes and again at the full size; below 20 bytes, updateSize is 0 and every
                // read reports.
                if (null != jsonInterpret && fileSize > 0 && (currentSize >= updateSize || mCurrentPos >= fileSize)) {
                    jsonInterpret.onProgress((int) ((mCurrentPos / fileSize) * 100));
                    currentSize = 0;
                }
            }

            // onSuccess is sent here only when the server reports a length of exactly 0; downloads
            // of known or unknown length end without it.
            if (fileSize == 0 && null != jsonInterpret) {
                jsonInterpret.onSuccess(new String(mResult.toByteArray()));
            }


            // The finished temp file is copied to the destination; a failed copy throws, so the
            // attempt counts as failed and the temp file is kept.
            if (mTempDestFile != null && mTempDestFile.exists() && mDestFilePath != null) {
                if (WXFileTools.copyFile(mTempDestFile, new File(mDestFilePath))) {
                    try {
                        if (mFileResult != null) {
                            mFileResult.close();
                        }
                        mTempDestFile.delete();
                    } catch (IOException e) {
                        BaseLog.e(TAG, "internalRequestResource " + e.getMessage(), e);
                    }
                } else {
                    throw new IOException("copyFile failed: " + mDestFilePath);
                }
            }

            BaseLog.v(HTTP_TIME_TAG, "internalRequestResource end, url:" + path);

            isReturn = true;

        } catch (Exception e) {
            // A resolver failure is recognized by its message text; it sets mIsDnsFailed so the
            // next attempt tries the cached IP, and a repeat of it is also counted under the dns
            // monitor keys.
            if (null != e.getMessage() && e.getMessage().contains("No address associated with hostname")) {
                if (mIsDnsFailed) {
                    AppMonitorWrapper.alarmCommitFail("Core", "dns", String.valueOf(responeCode), e.getMessage() + " : " + path);
                    AppMonitorWrapper.counterCommit("Core", "dns", responeCode + " " + path + " " + e.getMessage(), 1);

                    // An extra dnsfailed counter when a network is available yet NetworkUtil
                    // reports the device offline.
                    if (NetworkUtil.isNetworkAvailable(SysUtil.sApp) && !NetworkUtil.isNetworkOnline()) {
                        AppMonitorWrapper.counterCommit("Core", "dnsfailed", responeCode + " " + path + " " + e.getMessage(), 1);
                    }
                }

                mIsDnsFailed = true;

                // The DNS error is logged only while a network is available.
                if (NetworkUtil.isNetworkAvailable(SysUtil.sApp)) {
                    BaseLog.e(TAG, "internalRequestResource " + e.getMessage(), e);
                }
            } else {
                BaseLog.e(TAG, "internalRequestResource " + e.getMessage(), e);
            }

            // onError is withheld on the first attempt, which the callers retry.
            if (mIsRetried) {
                if (null != jsonInterpret) {
                    jsonInterpret.onError(responeCode, responeMsg);
                }
            }

        } finally {
            try {
                if (mConnection != null) {
                    mConnection.disconnect();
                }
            } catch (Exception e) {
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    BaseLog.e(TAG, "internalRequestResource " + e.getMessage(), e);
                }
            }
            BaseLog.v(HTTP_TIME_TAG, "doHttpRequestGet end, url:" + path);

            // Set after the catch has run, so the first attempt's failure never reaches onError.
            if (!mIsRetried) {
                mIsRetried = true;
            }
        }

        return isReturn;
    }


    /**
     * 简单发起一个http的get请求
     *
     * @return String
     * 请求成功时返回响应内容，否则返回null
     */
    public String simpleHttpRequest() {
        HttpURLConnection connection = null;
        String responeMsg = "";
        InputStream inputStream = null;
        BufferedReader bufferedInputStream = null;
        int responeCode = 0;
        long startTime = SystemClock.elapsedRealtime();
        try {
            URL url = new URL(this.url);

            int index = this.url.indexOf("?");
            String monitorUrl = index == -1 ? this.url : this.url.substring(0, index);
            monitorUrl = getMonitorUrl(monitorUrl).url;

            AppMonitorWrapper.counterCommit("Core", "http", monitorUrl, 1);
            connection = CreateHttpOrHtppsUtil.create(url);
            // Only the connect timeout is set; the read timeout stays at the connection's default.
            connection.setConnectTimeout(5000);
            StringBuilder buffer = new StringBuilder();
            responeCode = connection.getResponseCode();
            responeMsg = connection.getResponseMessage();
            if(responeCode == HttpURLConnection.HTTP_OK) {
                AppMonitorWrapper.alarmCommitSuccess("Core", "http", monitorUrl);
            } else {
                AppMonitorWrapper.alarmCommitFail("Core", "http", monitorUrl, String.valueOf(responeCode), responeMsg);
            }
            if (HttpURLConnection.HTTP_OK == responeCode) {
                inputStream = connection.getInputStream();
                // The charset defaults to GBK; otherwise it is everything after "charset=" in
                // Content-Type, e.g. "text/html; charset=utf-8" gives "utf-8".
                String encoding = "GBK";
                String contentType = connection.getContentType();
                if (!TextUtils.isEmpty(contentType)) {
                    int index1 = contentType.indexOf("charset=");
                    if (index1 > 0) {
                        encoding = contentType.substring(index1 + "charset=".length(), contentType.length());
                    }
                }
                bufferedInputStream = new BufferedReader(new InputStreamReader(inputStream, encoding));
                String inputLine;

                // readLine drops line terminators, so a multi-line body comes back joined without
                // newlines.
                while ((inputLine = bufferedInputStream.readLine()) != null) {
                    buffer.append(inputLine);
                }
                String response = buffer.toString();

                if (null != jsonInterpret) {
                    jsonInterpret.onSuccess(response);
                }

                return response;
            } else {
                // A non-200 status falls through to the retry logic below, as does any exception.
                BaseLog.w(TAG, "response.getStatusLine().getStatusCode() + " + responeCode + "URL:" + url);
            }
        } catch (Exception ex) {
            BaseLog.e("WxException", ex.getMessage(), ex);
        } finally {
            try {
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception ex) {
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    BaseLog.e("WxException", e.getMessage(), e);
                }
            }
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    BaseLog.e("WxException", e.getMessage(), e);
                }
            }
        }

        BaseLog.v(HTTP_TIME_TAG, "doHttpRequestGet end, url:" + url);

        // On the first failure it retries once. Only the second failure calls onError. The retry's
        // result is returned to the caller.
        if (mIsRetried) {
            if (null != jsonInterpret) {
                jsonInterpret.onError(responeCode, responeMsg);
            }
        } else {
            mIsRetried = true;
            return simpleHttpRequest();
        }
        return null;
    }
}
