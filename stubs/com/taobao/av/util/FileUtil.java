// Stand-in for the Taobao short-video SDK's default folder of its files: the app's external files folder, else its private one.
package com.taobao.av.util;

import android.content.Context;

import java.io.File;

public class FileUtil {
    private static final String DIR_NAME = "taorecorder";

    public static String getDefaultFileDir(Context context) {
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
