/*
 * Downloads a FileDownloadParam on a WXThreadPoolMgr worker and reports to a FileDownloadListener
 * through a main-looper Handler, so every listener call runs on the main thread. handleDownload
 * runs download, which streams into a .tmp file, checks the MD5 when one is given, and renames the
 * file into place. download returns 0 or an ERROR_ code, and that outcome is posted as onSuccess
 * or onError. checkDownload lets a caller skip the download when the file is already present and
 * matches.
 */
package com.alibaba.mobileim.utility.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Fetches a file over HTTP into its folder; the listener hears progress and the outcome on the
 * main thread.
 */
public class FileDownloader {

    /**
     * Result codes of download, passed to onError; 0 means success.
     */
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_FILE = 2;
    public static final int ERROR_CHECK = 3;

    public interface FileDownloadListener {
        void onSuccess();

        void onProgress(int percentage);

        void onError(int errorCode);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Whether the file is already there, with the right MD5 when one is given.
     */
    public boolean checkDownload(Context context, FileDownloadParam param) {
        File file = new File(param.getTargetDir(), param.getFileName());
        if (!file.isFile()) {
            return false;
        }
        // An empty or null MD5 accepts any existing file. If the file cannot be hashed, md5Of
        // returns null and the comparison fails.
        return TextUtils.isEmpty(param.getMd5()) || param.getMd5().equalsIgnoreCase(md5Of(file));
    }

    public void handleDownload(Context context, final FileDownloadParam param, final FileDownloadListener listener) {
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread, and only the result crosses to the main thread. With
                // a null listener the download still happens, but nobody hears of it.
                final int result = download(param, listener);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (result == 0) {
                            listener.onSuccess();
                        } else {
                            listener.onError(result);
                        }
                    }
                });
            }
        });
    }

    private int download(FileDownloadParam param, final FileDownloadListener listener) {
        File dir = new File(param.getTargetDir());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return ERROR_FILE;
        }
        // Data goes to name.tmp first, so the target name is written only by the rename after a
        // complete, checked download.
        File tmp = new File(dir, param.getFileName() + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(param.getUrl()).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return ERROR_NETWORK;
            }
            // getContentLength gives -1 when the server sends no length, and then no progress is
            // reported.
            int total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int n;
            long done = 0;
            int lastPercent = -1;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                if (total > 0 && listener != null) {
                    // done is a long so that done * 100 cannot overflow for large files; for
                    // example, 8192 of 200000 bytes gives 4. Posting only when the value changes
                    // keeps progress to one post per whole percent.
                    final int percent = (int) (done * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(percent);
                            }
                        });
                    }
                }
            }
        } catch (IOException e) {
            // A partial temp file is removed. A non-200 response returns earlier, before the temp
            // file is created.
            tmp.delete();
            return ERROR_NETWORK;
        } finally {
            close(in);
            close(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (!TextUtils.isEmpty(param.getMd5()) && !param.getMd5().equalsIgnoreCase(md5Of(tmp))) {
            tmp.delete();
            return ERROR_CHECK;
        }
        File target = new File(dir, param.getFileName());
        // The old target is removed first because File.renameTo may fail when the destination
        // exists.
        target.delete();
        return tmp.renameTo(target) ? 0 : ERROR_FILE;
    }

    private static String md5Of(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte becomes two lowercase hex digits, high nibble first, so the result
                // compares against the expected MD5 with equalsIgnoreCase.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        } finally {
            close(in);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
