/*
 * Every line goes through log(). It may print to logcat, is always appended to an in-memory list
 * capped at 2000 lines that getAllLogSession joins for upload, and is then passed to the callback
 * if one is set. A single background thread runs asyncRun tasks one at a time, in order.
 */
package com.alibaba.wxlib.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's log: prints to logcat, keeps the last lines in memory for upload, and tells a
 * callback of each line.
 */
public class LogHelper {

    public interface LogCallback {
        void log(int level, String tag, String message);
    }

    private static final int MAX_LINES = 2000;
    private static final List<String> sLines = new ArrayList<String>();
    /**
     * With a single thread, a delayed task holds up every task submitted after it.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
    private static LogCallback sCallback;
    private static boolean sDebug;

    public static void setLogCallback(LogCallback callback) {
        sCallback = callback;
    }

    public static void setDebugMode(Boolean debug) {
        // A null value turns debug mode off.
        sDebug = debug != null && debug;
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void log(int level, String tag, String msg) {
        // Outside debug mode only INFO and above reach logcat, that is INFO, WARN, ERROR and
        // ASSERT. The line is kept in memory either way.
        if (sDebug || level >= Log.INFO) {
            Log.println(level, tag, String.valueOf(msg));
        }
        synchronized (sLines) {
            sLines.add(System.currentTimeMillis() + " " + level + "/" + tag + ": " + msg);
            // Above 2000 lines the oldest is dropped, so the list holds the most recent 2000.
            if (sLines.size() > MAX_LINES) {
                sLines.remove(0);
            }
        }
        // The callback is read once into a local, so it cannot change between the null check and
        // the call. It runs on the logging thread, outside the lock.
        LogCallback callback = sCallback;
        if (callback != null) {
            callback.log(level, tag, msg);
        }
    }

    public static String getAllLogSession() {
        StringBuilder sb = new StringBuilder();
        synchronized (sLines) {
            for (String line : sLines) {
                sb.append(line).append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * Starts a new log session: the lines kept so far are dropped.
     */
    public static void reInitLogFile() {
        synchronized (sLines) {
            sLines.clear();
        }
    }

    public static void asyncRun(Runnable runnable) {
        sExecutor.execute(runnable);
    }

    public static void asyncRun(final Runnable runnable, final int delayMillis) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The sleep happens on the executor thread. If it is interrupted, the runnable
                    // is skipped.
                    Thread.sleep(delayMillis);
                } catch (InterruptedException e) {
                    return;
                }
                runnable.run();
            }
        });
    }
}
