package com.alibaba.wxlib.jnilib;

/**
 * The channel's native library (IM socket and push engine).
 */
public class CallJNI {

    public static final String LIB_NAME = "tcmsjni";

    private static boolean sInited;

    public static synchronized void init() {
        if (!sInited) {
            sInited = SoInstallMgrSdk.loadSo(LIB_NAME, "", false);
        }
    }

    public static native void java_setDebug(int level);
}
