/*
 * Collects device identifiers and hardware facts. When the system refuses an IMEI, IMSI or MAC
 * read with a SecurityException, the method returns null instead of failing. getImei and getImsi
 * then fall back to the Android id. CPU details come from the kernel's cpuinfo file, with Build's
 * hardware name used when that file gives no answer.
 */
package com.alibaba.wxlib.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Facts of the device. Ids the app may not read come back empty.
 */
public class PhoneInfo {

    public static String getOriginalImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A device without a telephony service also yields null here.
            return tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getOriginalImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * The IMEI, or the Android id where there is none.
     */
    public static String getImei(Context context) {
        String imei = getOriginalImei(context);
        return TextUtils.isEmpty(imei) ? getAndroidId(context) : imei;
    }

    public static String getImsi(Context context) {
        String imsi = getOriginalImsi(context);
        // As in getImei, a missing or empty IMSI is replaced by the Android id, so both methods
        // may return the same value.
        return TextUtils.isEmpty(imsi) ? getAndroidId(context) : imsi;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getLocalMacAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            return info == null ? null : info.getMacAddress();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static int getOsVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getSerialNum() {
        return Build.SERIAL;
    }

    public static String getCPUInfo() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                // The first line starting with Hardware or Processor wins, and its text after the
                // first colon is returned trimmed, so Hardware : XYZ gives XYZ.
                if (line.startsWith("Hardware") || line.startsWith("Processor")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (IOException e) {
            // not readable
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
        // Reached when the file cannot be read or has neither line.
        return Build.HARDWARE;
    }
}
