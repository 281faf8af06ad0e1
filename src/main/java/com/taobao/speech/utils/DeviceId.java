/*
 * Resolves one device identifier and caches it in a static field for the process. The lookup first
 * reads a system setting under a fixed key. When that setting is empty, it tries the telephony
 * device id, then the Wi-Fi MAC address, then ANDROID_ID, moving on whenever a candidate is empty
 * or shorter than ten characters. The ANDROID_ID step substitutes a random hex string for unusable
 * values, so generation always ends with a non-empty id.
 */
package com.taobao.speech.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.math.BigInteger;
import java.security.SecureRandom;

public class DeviceId {
    private static final int MIN_ID_LENGTH = 10;
    private static final String DEVICE_ID_KEY = "TAOBAO_SPEECH_DEVICE_ID";
    private static String sDeviceId;

    /**
     * A null context returns null without touching the cache; an empty cached value counts as
     * unresolved, so the lookup runs again on the next call.
     */
    public static String getDeviceId(Context context) {
        if (context == null) {
            return null;
        }
        if (TextUtils.isEmpty(sDeviceId)) {
            sDeviceId = getDeviceIdFromSettings(context);
        }
        return sDeviceId;
    }

    private static String getDeviceIdFromSettings(Context context) {
        String deviceId = Settings.System.getString(context.getContentResolver(), DEVICE_ID_KEY);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = generateDeviceId(context);
        }
        return deviceId;
    }

    private static boolean needRecalcDeviceId(String deviceId) {
        // A 9-character candidate is rejected and the next source is tried, while exactly 10
        // characters is accepted.
        return TextUtils.isEmpty(deviceId) || deviceId.length() < MIN_ID_LENGTH;
    }

    private static String generateDeviceId(Context context) {
        String deviceId = getIMEI(context);
        if (needRecalcDeviceId(deviceId)) {
            deviceId = getMacId(context);
        }
        if (needRecalcDeviceId(deviceId)) {
            deviceId = getAndroidId(context);
        }
        // Written back, where the platform allows it, so later launches read the same id from
        // settings instead of generating it again.
        try {
            Settings.System.putString(context.getContentResolver(), DEVICE_ID_KEY, deviceId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return deviceId;
    }

    private static String getAndroidId(Context context) {
        String m_szAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // 无效或已知的模拟器ANDROID_ID时，生成随机ID
        if (TextUtils.isEmpty(m_szAndroidID)
            || m_szAndroidID.equals("9774d56d682e549c")
            || m_szAndroidID.length() < 15) {
            SecureRandom tSecureRandom = new SecureRandom();
            // The hex digits are not zero-padded, so the result has at most 16 characters and can
            // be shorter.
            m_szAndroidID = new BigInteger(64, tSecureRandom).toString(16);
        }
        return m_szAndroidID;
    }

    private static String getMacId(Context context) {
        String mac = null;
        try {
            WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) {
                return null;
            }
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null) {
                mac = info.getMacAddress();
                // This fixed address is treated as absent, so generation moves on to ANDROID_ID.
                if ("02:00:00:00:00:00".equals(mac)) {
                    mac = null;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            mac = null;
        }
        return mac;
    }

    private static String getIMEI(Context context) {
        TelephonyManager telephonyMgr = (TelephonyManager)context
            .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyMgr == null) {
            return null;
        }
        try {
            // A SecurityException yields null, so generation moves on to the MAC address.
            return telephonyMgr.getDeviceId();
        } catch (SecurityException ex) {
            ex.printStackTrace();
            return null;
        }
    }

}
