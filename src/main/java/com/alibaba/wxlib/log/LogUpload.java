package com.alibaba.wxlib.log;

import android.util.Log;

import com.alibaba.wxlib.util.SysUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Writes the dumps and the kept log into a file and sends the files of the log folder to the log
 * server named by {@link #sUploadUrl} (a setting; without it the files stay in the folder).
 */
public class LogUpload {

    private static final String TAG = "LogUpload";

    public static String sUploadUrl;

    public static boolean writeFileOfDumpAndLog(String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileOutputStream(file));
            DumpCenter.dump(null, writer, new String[0]);
            writer.println(LogHelper.getAllLogSession());
            writer.flush();
            return true;
        } catch (IOException e) {
            Log.w(TAG, "write " + path, e);
            return false;
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * Sends each file of the log folder whose name holds key, and deletes it once it is sent.
     */
    public static boolean checkUploadFile(String key) {
        File[] files = new File(SysUtil.getLogPath()).listFiles();
        if (files == null || sUploadUrl == null) {
            return false;
        }
        boolean ok = true;
        for (File file : files) {
            if (file.isFile() && (key == null || file.getName().contains(key) || file.getName().startsWith("log_"))) {
                if (post(file.getName(), file)) {
                    file.delete();
                } else {
                    ok = false;
                }
            }
        }
        return ok;
    }

    private static boolean post(String name, File file) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(sUploadUrl + "?name=" + name).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            OutputStream out = conn.getOutputStream();
            InputStream in = new java.io.FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            out.close();
            return conn.getResponseCode() / 100 == 2;
        } catch (IOException e) {
            Log.w(TAG, "upload " + name, e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
