/*
 * Reads the proportional set size of the process with the given pid through ActivityManager and
 * returns it in megabytes, rounded half-up to two decimals.
 */
package com.alibaba.mobileim.ui.testTool.performance;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import java.math.BigDecimal;

public class MemoryInfo {

    int pid;

    public MemoryInfo(int pid){
        this.pid = pid;
    }

    public float getAPPMemoryUse(Context context){

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context
                .ACTIVITY_SERVICE);
        Debug.MemoryInfo[] meminfo = activityManager.getProcessMemoryInfo(new int[] { pid});

        long memSize = meminfo[0].getTotalPss();

        // getTotalPss is in kilobytes, so dividing by 1024 gives megabytes; e.g. 153600 kB becomes
        // 150.0.
        float memorySize = Float.parseFloat("" + memSize) / 1024;

        return gettwoflow(memorySize);
    }

    public static float gettwoflow(float d){
        //保留两位小数
        BigDecimal bigDecimal = new BigDecimal(d);

        float doubleValue = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        return doubleValue;
    }
}
