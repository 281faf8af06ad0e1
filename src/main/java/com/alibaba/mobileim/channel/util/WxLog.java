/*
 * Wraps android.util.Log behind one process-wide minimum level: a method logs only when sLevel is
 * at or below its own Log priority. The priorities are Log's constants, from VERBOSE (2) up to
 * ERROR (6), so the default DEBUG level drops only the verbose calls. json pretty-prints JSON text
 * at debug level. uploadIMLog writes and checks the log file on a pool thread and reports the
 * result through an IWxCallback.
 */
package com.alibaba.mobileim.channel.util;

import android.util.Log;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.wxlib.log.LogUpload;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.SysUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WxLog {

    /**
     * Setting this to Log.ASSERT (7) or higher silences every method in this class.
     */
    private static int sLevel = Log.DEBUG;

    public static void initLogLevel(int level) {
        sLevel = level;
    }

    public static void v(String tag, String msg) {
        if (sLevel <= Log.VERBOSE) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (sLevel <= Log.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (sLevel <= Log.DEBUG) {
            Log.d(tag, String.valueOf(msg), tr);
        }
    }

    public static void i(String tag, String msg) {
        if (sLevel <= Log.INFO) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (sLevel <= Log.WARN) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, Throwable tr) {
        if (sLevel <= Log.WARN) {
            Log.w(tag, tr);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (sLevel <= Log.WARN) {
            Log.w(tag, String.valueOf(msg), tr);
        }
    }

    public static void e(String tag, String msg) {
        if (sLevel <= Log.ERROR) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (sLevel <= Log.ERROR) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }

    public static void json(String tag, String json) {
        // Returns before any trimming or parsing when debug output is off, so the parsing cost is
        // only paid when the text will be shown.
        if (sLevel > Log.DEBUG || json == null) {
            return;
        }
        String text = json.trim();
        try {
            if (text.startsWith("{")) {
                // toString(4) re-indents with four spaces per level. Text that starts with neither
                // brace nor bracket is logged unchanged.
                text = new JSONObject(text).toString(4);
            } else if (text.startsWith("[")) {
                text = new JSONArray(text).toString(4);
            }
        } catch (JSONException e) {
            // not JSON: logged as it is
        }
        // Calls Log.d directly rather than d(), because the level was already checked on entry.
        Log.d(tag, text);
    }

    /**
     * Writes the dumps and the log to a file named after fileName in the log folder and hands it to
     * LogUpload; the callback gets the file's path.
     */
    public static void uploadIMLog(final String fileName, final IWxCallback callback) {
        // Runs on the thread pool so that file writing does not block the caller. The callback is
        // invoked on that pool thread, not on the caller's thread.
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
            @Override
            public void run() {
                // For example, fileName "x" gives getLogPath() + "log_x.txt".
                String path = SysUtil.getLogPath() + "log_" + fileName + ".txt";
                // The && short-circuits: if writing the file fails, checkUploadFile is not called,
                // and either failure ends in error code -1.
                boolean ok = LogUpload.writeFileOfDumpAndLog(path) && LogUpload.checkUploadFile(fileName);
                // A null callback is allowed; the work still runs, but nobody is told the result.
                if (callback != null) {
                    if (ok) {
                        callback.onSuccess(path);
                    } else {
                        callback.onError(-1, "upload log failed: " + path);
                    }
                }
            }
        });
    }
}
