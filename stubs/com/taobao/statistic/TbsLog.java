// Stand-in for the statistics SDK's log: to Logcat.
package com.taobao.statistic;

import android.util.Log;

public class TbsLog {

    public static void info(String tag, String msg) {
        Log.i("TBS." + tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e("TBS." + tag, msg);
    }
}
