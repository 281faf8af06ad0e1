// Stand-in for the crash reporter's options.
package com.alibaba.motu.crashreporter;

public class ReporterConfigure {
    public boolean enableDebug;
    public boolean enableCatchANRException;
    public boolean enableANRMainThreadOnly;
    public boolean enableDumpAllThread;
    public boolean enableDeduplication = true;
    /** How many threads a thread dump lists (0: none), and how many frames of each. */
    public int enableMaxThreadNumber = 200;
    public int enableMaxThreadStackTraceNumber = 64;
    /** Set when the main looper's stuck monitor is to stop. */
    public boolean closeMainLooperMonitor;

    public void setEnableDebug(boolean enableDebug) {
        this.enableDebug = enableDebug;
    }

    public void setEnableCatchANRException(boolean enable) {
        this.enableCatchANRException = enable;
    }

    public void setEnableANRMainThreadOnly(boolean enable) {
        this.enableANRMainThreadOnly = enable;
    }

    public void setEnableDumpAllThread(boolean enable) {
        this.enableDumpAllThread = enable;
    }
}
