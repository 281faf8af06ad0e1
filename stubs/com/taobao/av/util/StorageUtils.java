// Stand-in for the Taobao short-video SDK's storage check.
package com.taobao.av.util;

import android.os.Environment;

public class StorageUtils {

    public static boolean checkSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
