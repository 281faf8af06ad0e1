/*
 * Integer codes for the outcome of installing an offline package: 0 is success, and each other
 * value names the kind of failure.
 */
package com.alibaba.mobileim.xblink.offlinepackage.zipapp.data;

/**
 * Results of installing an offline package.
 */
public class ZipAppResultCode {
    public static final int SECCUSS = 0;
    public static final int ERR_PARAM = 1;
    public static final int ERR_CHECK_ZIP = 2;
    public static final int ERR_FILE_UNZIP = 3;
    public static final int ERR_FILE_COPY = 4;
    public static final int ERR_FILE_SAVE = 5;
    public static final int ERR_CHECK_VERSION = 6;
    public static final int ERR_SYSTEM = 7;
}
