/*
 * Build identification constants. TCMS_VERSION is sent as a decimal string to the native register
 * and start calls. VERSION, TCMS_VERSION, GIT_COMMIT and GIT_BRANCH are printed by TCMPushIO's
 * dump.
 */
package com.alibaba.tcms;

/**
 * Android SDK实现版本号：VERSION<br>
 * TCMS版本号(底层通道版本号)：TCMS_VERSION<br>
 * 对应的Git Commit号：GIT_COMMIT<br>
 *
 */
public class PushVersion {
    /**
     * Android SDK实现版本号
     */
    public static final String VERSION = "20170901";
    public static final String XPUSH_VERSION = "20190424";
    /**
     * TCMS版本号(底层通道版本号)
     */
    public static final int TCMS_VERSION = 1556104884;
    /**
     * 对应的Git Commit号
     */
    public static final String GIT_COMMIT = "6fac0f5321fa48fb90cb37f274e75c2e63495eca";

    /**
     * 对应的Git分支
     */
    public static final String GIT_BRANCH = "dev-wx-upgrade-cloudmessage-20170901";
}
