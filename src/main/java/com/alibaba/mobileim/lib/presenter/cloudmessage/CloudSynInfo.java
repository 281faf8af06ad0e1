package com.alibaba.mobileim.lib.presenter.cloudmessage;

import android.content.SharedPreferences;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.utility.IMPrefsTools;

/**
 * Which conversations have had their recent roaming messages synced to the local table; kept
 * across launches.
 */
public class CloudSynInfo {

    private static final String PREFS = "cloud_syn_info";

    private static SharedPreferences prefs() {
        return IMPrefsTools.getPreferences(IMChannel.getApplication(), PREFS);
    }

    public static boolean checkSyncedCloudMessage(String key) {
        return prefs().getBoolean(key, false);
    }

    public static void setSyncedMessage(String key, boolean synced) {
        prefs().edit().putBoolean(key, synced).apply();
    }
}
