/*
 * Process-wide holder of a single volatile log listener. log forwards each line to it, and if the
 * listener throws a RuntimeException, log catches it and writes it as a warning instead.
 */
package com.alibaba.tcms;

/**
 * Hands the push service's log lines to one listener (the debug monitor), when one is set.
 */
public class LogMonitorManager {

    private static final LogMonitorManager sInstance = new LogMonitorManager();

    private volatile LogMonitorListener mListener;

    public static LogMonitorManager getInstance() {
        return sInstance;
    }

    public void setListener(LogMonitorListener listener) {
        mListener = listener;
    }

    public LogMonitorListener getListener() {
        return mListener;
    }

    public void log(int level, String token, String message) {
        // Reads the field once, so a concurrent setListener(null) cannot clear it between the null
        // check and the call.
        LogMonitorListener listener = mListener;
        if (listener != null) {
            try {
                listener.log(level, token, message);
            } catch (RuntimeException e) {
                android.util.Log.w("LogMonitorManager", "listener failed", e);
            }
        }
    }
}
