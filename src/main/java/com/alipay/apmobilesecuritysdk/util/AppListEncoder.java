package com.alipay.apmobilesecuritysdk.util;

import com.alipay.security.mobile.module.commonutils.crypto.Base64Util;

import java.util.Map;
import java.util.Set;

/**
 * A util used to encode the application list.
 */
public class AppListEncoder {

    /**
     * Encodes the source app list as a bitmap of which apps are in the filter, prefixed with the version.
     *
     * @param appListFilter app list used to filter the source list.
     * @param srcAppList source app list.
     * @param appListVer version of the list.
     * @return "version:" followed by the Base64 bitmap, or "" if the version is empty.
     */
    public static String getAppListByListAndVersion(Map<String, Integer> appListFilter, String srcAppList, String appListVer) {
        // A missing or empty version gives an empty string, not even the ":" separator.
        if (appListVer == null || appListVer.length() < 1) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        // The prefix is written before the other checks, so every later early return still yields
        // "version:".
        sb.append(appListVer + ":");

        if (srcAppList == null || srcAppList.length() < 1) {
            return sb.toString();
        }

        String[] sourceApps = srcAppList.split(",");
        // split drops trailing empty strings, so input made only of commas gives an empty array.
        if (sourceApps == null || sourceApps.length < 1) {
            return sb.toString();
        }

        if (appListFilter == null || appListFilter.size() < 1) {
            return sb.toString();
        }

        Set<String> filterKeys = appListFilter.keySet();
        if (filterKeys == null || filterKeys.size() < 1) {
            return sb.toString();
        }

        try {
            // One bit per app, rounded up plus one. For example, 10 apps need 2 bytes, and 8 apps
            // also get 2, leaving the second byte zero.
            byte[] result = new byte[(sourceApps.length / 8) + 1];
            for (int index = 0; index < result.length; index++) {
                result[index] = 0x00;
            }

            // One bit per source app, most significant bit first; set if the app is in the filter
            int pos = 0;
            for (String app : sourceApps) {
                int value = result[pos / 8];
                if (filterKeys.contains(app)) {
                    // App at position 10 sets byte 1 with mask 0x80 >> 2 = 0x20.
                    value |= 0x80 >> (pos % 8);
                }
                result[pos / 8] = (byte) (value & 0xff);
                pos++;
            }

            sb.append(Base64Util.encode(result));
        } catch (Throwable e) {
        }

        return sb.toString();
    }
}
