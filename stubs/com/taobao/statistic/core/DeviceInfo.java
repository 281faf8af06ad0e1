// Stand-in for the UserTrack (TBS) SDK's device info: a random id made once per installation and
// kept in the app's preferences, with the phone's IMEI and IMSI where the app may read them.
package com.taobao.statistic.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.taobao.util.PhoneInfo;

import java.util.UUID;

public class DeviceInfo {
    private static final String PREFS = "statistic_device";
    private static final String KEY_UDID = "udid";

    public static synchronized Device getDevice(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String udid = prefs.getString(KEY_UDID, null);
        if (udid == null) {
            udid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_UDID, udid).commit();
        }
        return new Device(udid, PhoneInfo.getOriginalImei(context), PhoneInfo.getOriginalImsi(context));
    }
}
