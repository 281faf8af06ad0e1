// Stand-in for the old Taobao client SDK's handler: a message that throws is logged instead of ending the thread. It runs on the
// creating thread's looper, or on the main looper when that thread has none.
package android.taobao.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class SafeHandler extends Handler {
    private static final String TAG = "SafeHandler";

    public SafeHandler() {
        super(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (Throwable t) {
            Log.e(TAG, "message failed", t);
        }
    }
}
