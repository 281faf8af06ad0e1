/*
 * Looks up a running process by exact name in ActivityManager's running-process list and returns
 * its uid or its pid. The first matching entry wins, and -1 means no running process has that
 * name.
 */
package com.alibaba.mobileim.ui.testTool.performance;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.Iterator;
import java.util.List;

public class ProcessInfo {

    public static int getProcessUid(Context context,String str) {
        ActivityManager am=(ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> runList=am.getRunningAppProcesses();     //获取正在运行的进程列表
        Iterator<RunningAppProcessInfo> iterator = runList.iterator();
        String name = "";
        int uid = -1;
        while(iterator.hasNext()) {
            RunningAppProcessInfo appProcess = iterator.next();
            name = appProcess.processName;
            uid = appProcess.uid;
            // The match is exact and case-sensitive, so a secondary process named with a ":suffix"
            // matches only that full name.
            if(name.equals(str)){
                return uid;
            }
        }
        return -1;
    }

    /**
     * Same scan as getProcessUid, returning the matching entry's pid instead of its uid; -1
     * likewise means no match.
     */
    public static int getProcessPid(Context context,String str) {
        ActivityManager am=(ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> runList=am.getRunningAppProcesses();     //获取正在运行的进程列表
        Iterator<RunningAppProcessInfo> iterator = runList.iterator();
        String name = "";
        while(iterator.hasNext()) {
            RunningAppProcessInfo appProcess = iterator.next();
            name = appProcess.processName;
            int pid = appProcess.pid;
            if(name.equals(str)){
                return pid;
            }
        }
        return -1;
    }
}
