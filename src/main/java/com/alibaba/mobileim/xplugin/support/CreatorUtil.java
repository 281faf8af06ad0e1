/*
 * Builds the support plugin's helpers as anonymous classes: the device message processor forwards
 * both calls unchanged to the static DeviceMsgBProcesser, and the device info helper gathers build
 * and app facts into a new map on each call.
 */
package com.alibaba.mobileim.xplugin.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.util.DeviceMsgBProcesser;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreatorUtil {

    public static IXDeviceMsgBProcesser createDeviceMsgDeviceProcessor() {
        return new IXDeviceMsgBProcesser() {
            @Override
            public MessageItem unpackDeviceMessage(byte[] buffer, long msgId, String key, String userId, long time) {
                return DeviceMsgBProcesser.unpackDeviceMessage(buffer, msgId, key, userId, time);
            }

            @Override
            public boolean handleCloudSyncDeviceMsg(JSONObject jsonObj, List<IMsg> msgList, long msgId, String userId,
                                                    long time) {
                return DeviceMsgBProcesser.handleCloudSyncDeviceMsg(jsonObj, msgList, msgId, userId, time);
            }
        };
    }

    public static IXDeviceInfoHelper createDeviceInfoHelper() {
        return new IXDeviceInfoHelper() {
            @Override
            public Map<String, String> getDeviceInfo(Context context) {
                // It is a fresh HashMap each time, so callers may modify it freely.
                Map<String, String> info = new HashMap<String, String>();
                // The three Build values never depend on the context, so they are always present,
                // for example brand, model and os_version "8.0.0".
                info.put("brand", Build.BRAND);
                info.put("model", Build.MODEL);
                info.put("os_version", Build.VERSION.RELEASE);
                try {
                    // Flags 0 ask for the basic package info only; versionName is all that is
                    // read.
                    PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    // versionName may be null when the manifest sets none, so the key can map to
                    // null.
                    info.put("app_version", pi.versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    // no version to report
                }
                // When the lookup fails, the map holds only brand, model and os_version.
                return info;
            }
        };
    }
}
