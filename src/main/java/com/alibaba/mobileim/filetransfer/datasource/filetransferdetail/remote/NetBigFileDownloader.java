/*
 * Downloads one HTTP(S) resource into a destination file, resuming from a byte offset saved
 * through the ReadDownloadPosition and SaveDownloadPosition use cases under the account and unqId.
 * requestBigResource calls internalRequestResource, which sends a Range request when a position is
 * stored and the file exists, then streams the body into a BufferedRandomAccessFile (or into
 * memory when no path is given). Progress, pause, cancel, errors and success are reported through
 * the NetRequestBigDownloaderCallback held in jsonInterpret. Other threads stop or cancel the
 * transfer by setting the volatile isStop and isCancel flags, which the read loop checks after
 * each chunk.
 */
package com.alibaba.mobileim.filetransfer.datasource.filetransferdetail.remote;

import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.filetransfer.Injection;
import com.alibaba.mobileim.filetransfer.base.domain.model.request.RequestReadOrSaveDownloadPosition;
import com.alibaba.mobileim.filetransfer.base.domain.usecase.filetransferdetail.ReadDownloadPosition;
import com.alibaba.mobileim.filetransfer.base.domain.usecase.filetransferdetail.SaveDownloadPosition;
import com.alibaba.mobileim.filetransfer.utils.BufferedRandomAccessFile;
import com.alibaba.mobileim.filetransfer.utils.FileTransferUtils;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.sdk.android.filetransfer.R;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.log.BaseLog;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.http.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public class NetBigFileDownloader extends HttpRequest {
    private static final String HTTP_TIME_TAG = "http_time";
    private static final String TAG = "@ft";
    //如果文件在下载过程中没了
    public static final int ERR_FILE_NOT_EXIST_DURING_DOWNLOAD = -3;
    //如果磁盘空间在下载过程中不够
    public static final int ERR_SPACE_NOT_ENOUGH_DURING_DOWNLOAD = -4;
    /**
     * Opened once in the constructor and closed when requestBigResource finishes; it stays null if
     * the path is empty or the file cannot be opened.
     */
    private BufferedRandomAccessFile randomFile;
    /**
     * Collects the body only when mDestFilePath is empty; otherwise the bytes go to randomFile.
     */
    private ByteArrayOutputStream mResult;
    /**
     * Byte offset where the next chunk is written; it is loaded from the saved position before
     * each request, reset to 0 on a 200 reply, on cancel or on success, and saved with
     * asyncSaveCurrPos.
     */
    private long mCurrentPos;
    private String fileName = null;
    private String mDestFilePath;
    private EgoAccount wxContext = null;
    private String unqId = null;
    private volatile boolean isStop;//是否停止
    private volatile boolean isCancel;//是否取消
    /**
     * Set after the first internalRequestResource call finishes, so a failure's onError callback
     * is raised only on the second attempt.
     */
    private boolean mIsRetried;
    private File mDestFile;


    public NetBigFileDownloader(EgoAccount wxContext, String fileName, String unqId, String url,
                                String destPath,
                                Map<String, String> params, NetRequestBigDownloaderCallback callback) {
        super(callback, appendParams(url, params));
        mResult = new ByteArrayOutputStream();
        mCurrentPos = 0L;
        this.mDestFilePath = destPath;
        this.mDestFile = new File(this.mDestFilePath);
        this.wxContext = wxContext;
        this.unqId = unqId;

        if (!TextUtils.isEmpty(destPath)) {
            StorageConstant.getFilePath();
            try {
                // "rwd" mode makes every content update go to the storage device synchronously;
                // 8192 is the buffer size of the wrapper.
                randomFile = new BufferedRandomAccessFile(destPath, "rwd", 8192);
            } catch (FileNotFoundException e) {
                BaseLog.e("WxException", e.getMessage(), e);
            }
        }
    }


    public boolean isStop() {
        return isStop;
    }

    /**
     * Read by the download loop after each chunk, so a pause takes effect only once the next read
     * returns.
     */
    public void setStop(boolean isStop) {
        this.isStop = isStop;
    }

    public boolean isCancel() {
        return isCancel;
    }

    /**
     * When set, the loop deletes the partial file and resets the saved position instead of keeping
     * it.
     */
    public void setCancel(boolean isCancel) {
        this.isCancel = isCancel;
    }

    /**
     * Each entry with a non-empty value is added as "&key=value" with the value URL-encoded in
     * UTF-8; entries with empty values are dropped, and a null map leaves the URL unchanged.
     */
    private static String appendParams(String url, Map<String, String> params) {
        String resultUrl = url;
        if (params != null) {
            StringBuilder urlBuilder = new StringBuilder(resultUrl);

            if (params != null) {
                Iterator entries = params.entrySet().iterator();

                while (entries.hasNext()) {
                    Map.Entry entry = (Map.Entry) entries.next();
                    if (!TextUtils.isEmpty((CharSequence) entry.getValue())) {
                        try {
                            urlBuilder.append("&").append((String) entry.getKey()).append("=").append(URLEncoder.encode((String) entry.getValue(), "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            BaseLog.e("WxException", e.getMessage(), e);
                        }
                    }
                }
            }

            resultUrl = urlBuilder.toString();
        }
        return resultUrl;
    }

    /**
     * The transfer is reported through callbacks, so the returned byte array is always null.
     */
    @Override
    public byte[] execute() {
        requestBigResource();
        return null;
    }

    /**
     * Returns true only when a download pass returned true and randomFile is still open and closes
     * cleanly; a 404 nulls randomFile, so it yields false.
     */
    public boolean requestBigResource() {
        boolean result;

        // 失败后重试一次
        int maxAttempts = 1;
        // With one retry allowed, the loop runs at most twice: after the first failure it sleeps
        // one second and drops the counter to 0, and after a second failure it closes the file and
        // returns false without sleeping.
        int currentAttempt = maxAttempts;
        while (!internalRequestResource(this.url)) {
            if (currentAttempt > 0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    BaseLog.e("WxException", e.getMessage(), e);
                }
            }
            if (currentAttempt <= 0) {
                closeRandomFile();
                return false;
            }
            currentAttempt--;
        }

        if (this.randomFile == null) {
            result = false;
        } else {
            try {
                this.randomFile.close();
                result = true;
            } catch (IOException e) {
                BaseLog.e("WxException", e.getMessage(), e);
                result = false;
            }
        }
        return result;
    }

    private void closeRandomFile() {
        if (this.randomFile != null) {
            try {
                this.randomFile.close();
            } catch (IOException e) {
                BaseLog.e("WxException", e.getMessage(), e);
            }
        }
    }

    /**
     * Returns false only for an empty URL or a thrown exception, which makes requestBigResource
     * retry; every handled outcome (404, no space, cancel, pause, lost file, completion) returns
     * true so no retry follows.
     */
    private boolean internalRequestResource(String url) {
        BaseLog.v(HTTP_TIME_TAG, "internalRequestResource begin, url:" + url);
        if (TextUtils.isEmpty(url)) {
            return false;
        }


        HttpURLConnection httpconn = null;
        InputStream inputStream = null;
        int responseCode = 0;
        long start = SystemClock.elapsedRealtime();
        int logLength = 0;
        try {
            URL targetUrl = new URL(url.trim());
            String requestUrl = null;
            // Query parameters are cut off so the monitoring counter groups requests by path only.
            int index = url.indexOf("?");
            if (index == -1) {
                requestUrl = url;
            } else {
                requestUrl = url.substring(0, index);
            }

            String monitorUrl = getMonitorUrl(requestUrl).url;
            AppMonitorWrapper.counterCommit("Core", "http", monitorUrl, 1.0);

            if (null == httpconn) {
                if (targetUrl.getProtocol().startsWith("https")) {
                    httpconn = (HttpsURLConnection) targetUrl.openConnection();
                } else {
                    httpconn = (HttpURLConnection) targetUrl.openConnection();
                }


                httpconn.setRequestProperty("Content-Disposition", "filename=\"" + fileName + "\"");

                httpconn.setConnectTimeout(30 * 1000);
                httpconn.setReadTimeout(30 * 1000);
                httpconn.setRequestMethod("GET");

                // 读取上次下载位置
                mCurrentPos = syncReadCurrPos();

                // A resume is requested only when a positive offset is stored and the partial file
                // is still on disk.
                if (mCurrentPos > 0 && mDestFile != null && mDestFile.exists()) {
                    httpconn.addRequestProperty("Range", "bytes=" + mCurrentPos + "-");
                }
            }

            logLength = url.length();

            responseCode = httpconn.getResponseCode();
            String responseMessage = httpconn.getResponseMessage();
            // A 200 means the server ignored or was not sent a Range, so writing restarts from
            // offset 0; a 206 keeps the stored offset.
            if (responseCode == 200) {
                mCurrentPos = 0;
                AppMonitorWrapper.alarmCommitSuccess("Core", "http", monitorUrl);
            } else if (responseCode == 206) {
                WxLog.d(TAG, "is partial");
            } else if (responseCode == 404) {
                closeRandomFile();
                this.randomFile = null;
                if (jsonInterpret != null) {
                    jsonInterpret.onError(responseCode, responseMessage);
                }
                return true;
            } else {
                AppMonitorWrapper.alarmCommitFail("Core", "http", monitorUrl, String.valueOf(responseCode), httpconn.getResponseMessage());
            }


            // Only a gzip Content-Encoding wraps the stream; otherwise the raw input stream is
            // opened further down.
            String contenEncoding = httpconn.getContentEncoding();
            if (!TextUtils.isEmpty(httpconn.getContentEncoding())) {
                contenEncoding = contenEncoding.toLowerCase();
                if (!TextUtils.isEmpty(contenEncoding) && contenEncoding.indexOf("gzip") >= 0) {
                    inputStream = new GZIPInputStream(httpconn.getInputStream());
                }
            }

            //空间不足
            long contentLength = httpconn.getContentLength();
            // The length is turned into whole mebibytes by integer division, e.g. 5,500,000 bytes
            // gives 5, so this fails when the free-size figure plus 1 is below 5.
            if (null != jsonInterpret && IMUtil.getSDFreeSize() + 1 < contentLength / 1024 / 1024) {
                ((NetRequestBigDownloaderCallback) jsonInterpret).onError(ERR_SPACE_NOT_ENOUGH_DURING_DOWNLOAD, SysUtil.getApplication().getString(R.string.ft_space_not_enough_clear_and_re_download));
                return true;
            }

            // Total expected size of the file; when the server gives no length getContentLength
            // returns -1, so the file length is left alone and length-based progress is skipped
            // unless an offset was stored.
            float length = contentLength + mCurrentPos;
            if (contentLength >= 0) {
                this.randomFile.setLength(contentLength + mCurrentPos);
            }

            // Moves the write position to the resume offset, or to 0 after a 200 reply.
            this.randomFile.seek(mCurrentPos);

            // Sets how many bytes pass between progress callbacks: 20 KB on a bad network, 5% of
            // the file below 4 MiB (2,097,152 bytes gives 104,857), otherwise 200 KB.
            int refreshLength = (SysUtil.isBadNetworkStatus()) ? (20 * 1024) : ((length < 4 * 1024 * 1024) ? (int) (length / 20.0) : (200 * 1024));

            int len = 0;
            int curLen = 0;
            if (inputStream == null) {
                inputStream = httpconn.getInputStream();
            }

            if (null != jsonInterpret && length > 0) {
                // Initial percentage of a resumed download, e.g. 3,000,000 of 4,000,000 bytes
                // reports 75.
                int progress = (int) (mCurrentPos * 1.0f / length * 100);
                ((NetRequestBigDownloaderCallback) jsonInterpret).onProgress(NetBigFileDownloader.this, progress);
            }

            byte[] buf = null;
            if (null != jsonInterpret) {
                buf = new byte[8192];
            } else {
                buf = new byte[1024];
            }

            while (true) {
                len = inputStream.read(buf);
                if (len == -1) {
                    break;
                }

                // Cancel resets the stored position to 0 and deletes the partial file, so the next
                // attempt starts over.
                if (isCancel && null != jsonInterpret) {
                    mCurrentPos = 0;
                    asyncSaveCurrPos();
                    if (mDestFile != null && mDestFile.exists()) {
                        mDestFile.delete();
                    }
                    ((NetRequestBigDownloaderCallback) jsonInterpret).onCancel(NetBigFileDownloader.this, -1);
                    return true;
                }
                // If the destination file was removed during the transfer, the stored position is
                // cleared and the caller is told to download again.
                if (!mDestFile.exists() && null != jsonInterpret) {
                    mCurrentPos = 0;
                    asyncSaveCurrPos();
                    if (mDestFile != null && mDestFile.exists()) {
                        mDestFile.delete();
                    }
                    ((NetRequestBigDownloaderCallback) jsonInterpret).onError(ERR_FILE_NOT_EXIST_DURING_DOWNLOAD,
                            SysUtil.getApplication().getString(R.string.ft_file_lost_and_re_download));
                    return true;
                }
                long sDFreeSize = IMUtil.getSDFreeSize();
                // A negative free size is not treated as low space; any value from 0 to below 2
                // stops the transfer with the same error as the earlier size check.
                if (sDFreeSize >= 0 && 2 > sDFreeSize) {
                    ((NetRequestBigDownloaderCallback) jsonInterpret).onError(ERR_SPACE_NOT_ENOUGH_DURING_DOWNLOAD,
                            SysUtil.getApplication().getString(R.string.ft_space_not_enough_clear_and_re_download));
                    return true;
                }

                // Only curLen matters for progress; it counts bytes since the last callback and is
                // reset once it reaches refreshLength.
                logLength += len;
                curLen += len;
                if (TextUtils.isEmpty(this.mDestFilePath)) {
                    this.mResult.write(buf, 0, len);
                } else {
                    this.randomFile.write(buf, 0, len);
                }

                mCurrentPos += len;

                if (null != jsonInterpret && length > 0) {
                    // The final chunk always triggers a callback because mCurrentPos reaches
                    // length even when curLen is below refreshLength.
                    if (curLen >= refreshLength || mCurrentPos >= length) {
                        // 每下载这么多数据就回调一次，并保存当前位置
                        asyncSaveCurrPos();
                        curLen = 0;
                        int progress = (int) (mCurrentPos * 1.0f / length * 100);
                        ((NetRequestBigDownloaderCallback) jsonInterpret).onProgress(NetBigFileDownloader.this, progress);
                    }
                }

                // Pause keeps the stored offset so a later call can resume with a Range request.
                if (isStop && null != jsonInterpret) {
                    asyncSaveCurrPos();
                    int progress = (int) (mCurrentPos * 1.0f / length * 100);
                    ((NetRequestBigDownloaderCallback) jsonInterpret).onPaused(NetBigFileDownloader.this, progress);
                    return true;
                }
            }

            // Flushes buffered bytes before the success check so the file on disk is complete when
            // onSuccess runs.
            this.randomFile.flush();
            if (mDestFile != null && mDestFile.exists() && mDestFilePath != null) {

                // The stored position is cleared after completion so a later download of the same
                // unqId starts from 0.
                mCurrentPos = 0;
                asyncSaveCurrPos();
                jsonInterpret.onSuccess(NetBigFileDownloader.this, "success");

                //写文件下载成功标志
                File tagFile = new File(FileTransferUtils.getDestFileDownloadSuccessTagFile(mDestFilePath));
                FileTools.writeFile(tagFile, "a".getBytes());

            }

            BaseLog.v(HTTP_TIME_TAG, "internalRequestResource end, url:" + url);
            return true;
        } catch (Exception e) {
            BaseLog.e("WxException", e.getMessage(), e);
            if (mIsRetried && jsonInterpret != null) {
                jsonInterpret.onError(responseCode, e.getMessage());
            }
            return false;
        } finally {
            // Runs for every outcome, including the early returns, so the connection and stream
            // are released each time.
            if (httpconn != null) {
                try {
                    httpconn.disconnect();
                } catch (Exception e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    BaseLog.e("WxException", e.getMessage(), e);
                }
            }
            BaseLog.v(HTTP_TIME_TAG, "doHttpRequestGet end, url:" + url);

            // Marks that one attempt has finished, which switches the catch block into reporting
            // errors.
            if (!mIsRetried) {
                mIsRetried = true;
            }
        }
    }


    /**
     * Reads the stored offset for this account and unqId through the file transfer repository; the
     * Long is unboxed into mCurrentPos.
     */
    private Long syncReadCurrPos() {
        RequestReadOrSaveDownloadPosition downLoadPositionRequest = new RequestReadOrSaveDownloadPosition(wxContext, unqId);
        ReadDownloadPosition downloadPositionHandler = new ReadDownloadPosition(Injection.provideFileTransferRepository());
        return downloadPositionHandler.getReadDownLoadPosition(downLoadPositionRequest);
    }


    /**
     * Stores the current value of mCurrentPos, so callers set mCurrentPos before calling it (e.g.
     * to 0 on cancel or success).
     */
    private void asyncSaveCurrPos() {
        RequestReadOrSaveDownloadPosition downLoadPositionRequest = new RequestReadOrSaveDownloadPosition(wxContext, unqId);
        downLoadPositionRequest.setCurrentPosition(mCurrentPos);
        SaveDownloadPosition downloadPositionHandler = Injection.provideSaveDownloadPosition();
        downloadPositionHandler.saveDownloadPosition(new SaveDownloadPosition.RequestValues(downLoadPositionRequest));
    }


    /**
     * Extends IWxCallback with progress, pause and cancel events raised from the download loop.
     */
    public static abstract interface NetRequestBigDownloaderCallback extends IWxCallback {

        /**
         * progress is a whole percentage computed as mCurrentPos over the expected total times
         * 100.
         */
        public abstract void onProgress(NetBigFileDownloader downloader, int progress);

        public abstract void onPaused(NetBigFileDownloader downloader, int progress);

        /**
         * The download loop passes -1 as the code when a cancel is detected.
         */
        public abstract void onCancel(NetBigFileDownloader downloader, int code);
    }


}
