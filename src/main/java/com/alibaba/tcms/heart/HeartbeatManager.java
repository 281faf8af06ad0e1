package com.alibaba.tcms.heart;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The heartbeat interval learned for each network (by its location id, the Wi-Fi name); null
 * where none was learned yet.
 */
public class HeartbeatManager {

    private static HeartbeatManager sInstance;
    private final SharedPreferences mPrefs;

    private HeartbeatManager(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences("tcms_heartbeat", Context.MODE_PRIVATE);
    }

    public static synchronized HeartbeatManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HeartbeatManager(context);
        }
        return sInstance;
    }

    public Integer getHeartbeat(String locationId) {
        return mPrefs.contains(locationId) ? mPrefs.getInt(locationId, 0) : null;
    }
}
