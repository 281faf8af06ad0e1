/*
 * True only when external storage is mounted for reading and writing.
 */
package com.alibaba.mobileim.xblink.util;

import android.os.Environment;

public class StorageMgr {

    public static boolean checkSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
