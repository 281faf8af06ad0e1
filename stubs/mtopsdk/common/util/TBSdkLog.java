// Stand-in for the mtop SDK's log switch.
package mtopsdk.common.util;

import android.util.Log;

public class TBSdkLog {
    private static boolean printLog = true;
    private static boolean tLogEnabled = true;

    public enum LogEnable {
        DebugEnable, InfoEnable, WarnEnable, ErrorEnable, NoneEnable
    }

    public static void setPrintLog(boolean enable) {
        printLog = enable;
    }

    /**
     * The flag is stored but nothing in this stub reads it, so output goes only to
     * android.util.Log, whatever value is set.
     */
    public static void setTLogEnabled(boolean enable) {
        tLogEnabled = enable;
    }

    /**
     * With printing on every level is logged; with it off, none.
     */
    public static boolean isLogEnable(LogEnable level) {
        return printLog && level != LogEnable.NoneEnable;
    }

    public static void d(String tag, String msg) {
        if (printLog) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String seqNo, String msg) {
        d(tag, withSeq(seqNo, msg));
    }

    public static void i(String tag, String msg) {
        if (printLog) {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String seqNo, String msg) {
        i(tag, withSeq(seqNo, msg));
    }

    public static void w(String tag, String msg) {
        if (printLog) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String seqNo, String msg) {
        w(tag, withSeq(seqNo, msg));
    }

    public static void w(String tag, String msg, Throwable t) {
        if (printLog) {
            Log.w(tag, msg, t);
        }
    }

    public static void w(String tag, String seqNo, String msg, Throwable t) {
        w(tag, withSeq(seqNo, msg), t);
    }

    public static void e(String tag, String msg) {
        if (printLog) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable t) {
        if (printLog) {
            Log.e(tag, msg, t);
        }
    }

    private static String withSeq(String seqNo, String msg) {
        return seqNo == null ? msg : "[seq:" + seqNo + "] " + msg;
    }
}
