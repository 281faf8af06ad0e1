/*
 * Builds the app's folder paths on external storage and creates each folder when it is asked for.
 * Most paths nest under a root of the app's package name followed by WXOPENIM. Because each getter
 * calls the getter above it, every level is checked and created on each call.
 */
package com.alibaba.wxlib.config;

import android.os.Environment;

import com.alibaba.wxlib.util.SysUtil;

import java.io.File;

/**
 * Where the app keeps its files on external storage.
 */
public class StorageConstant {

    /**
     * Read once, when the class loads.
     */
    public static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * mkdirs also creates missing parents. The path string comes back unchanged, so calls can be
     * nested.
     */
    private static String dir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    public static String getBasePath() {
        // Until the application is known, "wangxin" stands in for the package name.
        String pkg = SysUtil.getApplication() == null ? "wangxin" : SysUtil.getApplication().getPackageName();
        return dir(ROOT + File.separator + pkg);
    }

    public static String getRootPath() {
        return dir(getBasePath() + File.separator + "WXOPENIM");
    }

    /** the app's pictures (Constants.imageRootPath), where the thumbnails that it makes are read back */
    public static String getFilePath() {
        // This path does not follow the package name; it always sits under ROOT/wangxin/images.
        return dir(ROOT + File.separator + "wangxin" + File.separator + "images");
    }

    public static String getHeadPath() {
        return dir(getRootPath() + File.separator + "head");
    }

    public static String getThumbRootPath() {
        return dir(getRootPath() + File.separator + "thumb");
    }

    public static String getSmileyPath() {
        return dir(getRootPath() + File.separator + "smiley");
    }

    public static String getCustomExpressionPath() {
        return dir(getRootPath() + File.separator + "customExpression");
    }

    public static String getCrashPath() {
        return dir(getRootPath() + File.separator + "crash");
    }

    public static String getHeapPath() {
        return dir(getRootPath() + File.separator + "heap");
    }

    public static String getDebugLogcatPath() {
        return dir(getRootPath() + File.separator + "logcat");
    }
}
