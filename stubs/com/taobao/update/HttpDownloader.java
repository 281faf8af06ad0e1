// Stand-in for the Taobao update SDK's package downloader: fetches the URL over HTTP on its own
// thread into the folder, reporting progress in percent of the expected size, then the file.
package com.taobao.update;

import android.app.Application;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader implements Downloader {
    private static final int ERROR_HTTP = -1;
    private static final int ERROR_IO = -2;
    private static final int ERROR_SIZE = -3;
    private static final int TIMEOUT_MS = 15000;

    private OnDownloaderListener listener;

    public HttpDownloader(Application application) {
    }

    @Override
    public void setListener(OnDownloaderListener listener) {
        this.listener = listener;
    }

    @Override
    public void download(final String url, final String dir, final int size) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetch(url, dir, size);
            }
        }, "HttpDownloader").start();
    }

    private void fetch(String url, String dir, int size) {
        OnDownloaderListener l = listener;
        String name = Uri.parse(url).getLastPathSegment();
        File file = new File(dir, name == null || name.length() == 0 ? "download.tmp" : name);
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                fail(l, ERROR_HTTP, "HTTP " + conn.getResponseCode());
                return;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                done += n;
                int percent = size > 0 ? (int) Math.min(100, done * 100 / size) : 0;
                if (l != null && percent != lastPercent) {
                    lastPercent = percent;
                    l.onDownloadProgress(percent);
                }
            }
            out.close();
            out = null;
            if (size > 0 && done != size) {
                file.delete();
                fail(l, ERROR_SIZE, "got " + done + " of " + size + " bytes");
                return;
            }
            if (l != null) {
                l.onDownloadFinsh(file.getAbsolutePath());
            }
        } catch (IOException e) {
            file.delete();
            fail(l, ERROR_IO, e.getMessage());
        } finally {
            close(in);
            close(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void fail(OnDownloaderListener l, int code, String msg) {
        if (l != null) {
            l.onDownloadError(code, msg);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
