// Stand-in for the old Taobao client SDK's log.
package android.taobao.util;

import android.util.Log;

public class TaoLog {

    public static void Logi(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void Logv(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void Logd(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void Logw(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void Loge(String tag, String msg) {
        Log.e(tag, msg);
    }
}
