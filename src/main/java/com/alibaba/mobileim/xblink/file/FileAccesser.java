/*
 * True only when the path is non-empty and names an existing file or folder.
 */
package com.alibaba.mobileim.xblink.file;

import android.text.TextUtils;

import java.io.File;

public class FileAccesser {

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
