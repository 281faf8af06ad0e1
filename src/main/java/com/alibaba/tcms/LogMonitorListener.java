package com.alibaba.tcms;

/**
 * Hears the push service's log lines (level as in android.util.Log).
 */
public interface LogMonitorListener {

    void log(int nLevel, String token, String message);
}
