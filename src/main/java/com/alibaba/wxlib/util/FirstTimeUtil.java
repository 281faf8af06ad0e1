package com.alibaba.wxlib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether an action happens for the first time since the app was installed; asking marks it done.
 */
public class FirstTimeUtil {

    public enum FirstTimeAction {
        AUDIO2TEXT_GUIDE,
        AUDIO2TEXT_ON,
        AUDIO2TEXT_OFF,
        CHAT_ROBOT_REC_MODIFY,
        WITHDRAW_MESSAGE
    }

    public static synchronized boolean isFirstTimeAfterInstallation(FirstTimeAction action) {
        SharedPreferences sp = SysUtil.getApplication().getSharedPreferences("wx_first_time", Context.MODE_PRIVATE);
        if (sp.getBoolean(action.name(), false)) {
            return false;
        }
        sp.edit().putBoolean(action.name(), true).apply();
        return true;
    }
}
