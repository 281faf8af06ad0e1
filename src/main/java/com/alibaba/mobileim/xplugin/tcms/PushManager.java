package com.alibaba.mobileim.xplugin.tcms;

import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.tcms.PushListener;
import com.alibaba.tcms.XPushManager;
import com.alibaba.wxlib.util.SysUtil;

/**
 * The app's side of TCMS push: notification settings, the push listener, and whether the IM
 * channel relies on XPush for offline messages.
 */
public class PushManager {

    private static volatile boolean sRelyOnXPush = true;

    public static void initNotificationConfigs(int smallIconId, int soundId) {
        XPushManager.getInstance().initNotificationConfigs(smallIconId, soundId);
    }

    public static void needSound(boolean needSound) {
        XPushManager.getInstance().needSound(needSound);
    }

    public static void needVibrate(boolean needVibrate) {
        XPushManager.getInstance().needVibrate(needVibrate);
    }

    public static void setNotDisturbTime(int startHour, int startMin, int endHour, int endMin) {
        XPushManager.getInstance().setNotDisturbTime(startHour, startMin, endHour, endMin);
    }

    public static void enableHWPush(boolean enable) {
        if (enable) {
            XPushManager.getInstance().enableHWPush();
        } else {
            XPushManager.getInstance().disableHWPush();
        }
    }

    public static void addPushListener(PushListener listener) {
        XPushManager.getInstance().setPushListener(listener);
    }

    public static boolean isRelyOnXPush() {
        return sRelyOnXPush;
    }

    public static void setRelyOnXPush(boolean relyOnXPush) {
        sRelyOnXPush = relyOnXPush;
    }

    /**
     * The XPush status last told by the TCMS service (1 on, the default).
     */
    public static boolean isXPushEnable() {
        return IMPrefsTools.getPreferences(SysUtil.sApp, "xpush_status").getInt("xpushStatus", 1) == 1;
    }
}
