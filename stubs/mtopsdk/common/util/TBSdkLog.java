// Stand-in for the mtop SDK's log switch.
package mtopsdk.common.util;

import android.util.Log;

public class TBSdkLog {
    private static boolean printLog = true;
    private static boolean tLogEnabled = true;

    public static void setPrintLog(boolean enable) {
        printLog = enable;
    }

    public static void setTLogEnabled(boolean enable) {
        tLogEnabled = enable;
    }

    public static void d(String tag, String msg) {
        if (printLog) {
            Log.d(tag, msg);
        }
    }
}
