package com.alibaba.wxlib.log;

import android.content.Context;
import android.util.Log;

import com.alibaba.wxlib.log.flow.ProcessResult;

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

    /** name of the file the last uploadLog sent */
    private static volatile String sFileName;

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

    /** sends file to the log server under its name; false without a server or on failure */
    public static boolean uploadFile(File file) {
        return sUploadUrl != null && file != null && file.isFile() && post(file.getName(), file);
    }

    /**
     * Writes log into a file of the log folder and sends it to the log server (blocking). The
     * file's name is kept for {@link #getFileName()}; it stays in the folder when it could not
     * be sent.
     */
    public static ProcessResult uploadLog(String log, Context context) {
        String dir = SysUtil.getLogPath();
        if (dir == null && context != null) {
            dir = context.getFilesDir().getAbsolutePath();
        }
        String name = "log_" + (context == null ? "" : context.getPackageName() + "_")
                + new java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.US).format(new java.util.Date()) + ".txt";
        File file = new File(dir, name);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new java.io.OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
            writer.print(log == null ? "" : log);
        } catch (IOException e) {
            return ProcessResult.fail(ProcessResult.ERROR_IO, "write " + name + ": " + e.getMessage(), false, null);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
        sFileName = name;
        if (sUploadUrl == null) {
            return ProcessResult.fail(ProcessResult.ERROR_UPLOAD, "no log server; kept in " + file.getAbsolutePath(), false, file);
        }
        if (post(name, file)) {
            file.delete();
            return ProcessResult.ok(name);
        }
        return ProcessResult.fail(ProcessResult.ERROR_UPLOAD, "upload failed; kept in " + file.getAbsolutePath(), false, file);
    }

    /** the name of the file the last uploadLog wrote, or null */
    public static String getFileName() {
        return sFileName;
    }
}
