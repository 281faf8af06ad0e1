// Stand-in for the crash reporter's options.
package com.alibaba.motu.crashreporter;

public class ReporterConfigure {
    public boolean enableDebug;
    public boolean enableCatchANRException;
    public boolean enableANRMainThreadOnly;
    public boolean enableDumpAllThread;
    public boolean enableDeduplication = true;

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
