/*
 * init saves the previous default handler and installs this one process-wide. When a thread dies
 * uncaught, uncaughtException logs it, commits a crash event and then passes the crash on to the
 * saved handler, which normally ends the process.
 */
package com.alibaba.tcms.track;

import com.alibaba.tcms.utils.PushLog;

/**
 * Logs a crash of the push service's process before the default handler ends it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler sInstance = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefault;

    public static CrashHandler getInstance() {
        return sInstance;
    }

    public void init() {
        // Only the first call installs it, so a repeated call cannot make the handler chain to
        // itself.
        if (mDefault == null) {
            mDefault = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        PushLog.e("CrashHandler", "crash in " + t.getName(), e);
        EventTrackManager.getEventTrack().commitEvent("99", null, "crash", t.getName(), String.valueOf(e), null, true, null);
        if (mDefault != null) {
            mDefault.uncaughtException(t, e);
        }
    }
}
