// Stand-in for the ACCS push channel (push: plain stand-in). No ACCS connection exists in this
// build, so nothing is sent and no data id is given out.
package com.taobao.accs;

import android.content.Context;
import android.util.Log;

public class ACCSManager {
    private static final String TAG = "ACCSManager";

    public static String sendData(Context context, String userId, String serviceId, byte[] data, String dataId) {
        Log.d(TAG, "sendData " + serviceId + " (" + (data == null ? 0 : data.length) + " bytes): no ACCS channel");
        return null;
    }
}
