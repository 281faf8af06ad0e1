/*
 * Names the current process through SysUtil and takes the package name as the main process's name.
 */
package com.alibaba.tcms.utils;

import android.content.Context;

import com.alibaba.wxlib.util.SysUtil;

public class ProcessUtil {

    public static String getCurProcessName(Context context) {
        return SysUtil.getCurProcessName(context);
    }

    /**
     * The main process bears the package's name.
     */
    public static String getMainProcessName(Context context) {
        return context.getPackageName();
    }
}
