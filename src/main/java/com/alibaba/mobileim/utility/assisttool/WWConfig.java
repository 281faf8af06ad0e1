/*
 * Captures message-notification settings when constructed. build reads switches from IMPrefsTools
 * and PrefsTools and PC-related flags from the current account. It also turns the four stored
 * do-not-disturb hour and minute values into text through SettingNewMsgRemindTimePresenter. The
 * getters return these captured values, so later preference changes need a new instance. toJson
 * and toString serialize the same eight fields under partly different labels. toString returns
 * JSON text and falls back to a brace-delimited listing only if building the JSON throws.
 */
package com.alibaba.mobileim.utility.assisttool;

import com.alibaba.mobileim.assisttool.model.BaseConfig;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.ui.setting.presenter.SettingNewMsgRemindTimePresenter;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.wxlib.util.SysUtil;

import org.json.JSONObject;

public class WWConfig implements BaseConfig {
    private boolean needMaster;
    private boolean needVoice;
    private boolean needVibrate;
    private boolean notifyPCOnline;
    private boolean isPcOnline;
    private String noDisturbDuration;
    private boolean earMode;
    private boolean enableHwPush;

    public WWConfig() {
        build();
    }

    private void build() {
        // The master, voice and vibration switches default to true when unset; enableHwPush below
        // defaults to false.
        needMaster = IMPrefsTools.getBooleanPrefs(SysUtil.sApp, "setting_master", true);
        needVoice = IMPrefsTools.getBooleanPrefs(SysUtil.sApp, "setting_voice", true);
        needVibrate = IMPrefsTools.getBooleanPrefs(SysUtil.sApp, "settingVibration", true);
        // With no account, both PC flags keep the field default false.
        if (WangXinApi.getInstance().getAccount() != null) {
            notifyPCOnline = WangXinApi.getInstance().getAccount().isReceiveMsgWhenPCWWOnline();
            isPcOnline = WangXinApi.getInstance().getAccount().isPcOnline();
        }
        // Each time part defaults to -1 when not stored, and all four values are passed unchanged
        // to getRemindTimeText.
        int startHour = PrefsTools.getIntPrefs(SysUtil.sApp, "setting_new_message_remind_start_hour", -1);
        int startMinute = PrefsTools.getIntPrefs(SysUtil.sApp, "setting_new_message_remind_start_minute", -1);
        int endHour = PrefsTools.getIntPrefs(SysUtil.sApp, "setting_new_message_remind_end_hour", -1);
        int endMinute = PrefsTools.getIntPrefs(SysUtil.sApp, "setting_new_message_remind_end_minute", -1);
        noDisturbDuration = SettingNewMsgRemindTimePresenter.getRemindTimeText(SysUtil.sApp, startHour, startMinute, endHour, endMinute);
        // The two-argument overload is used, so the default for an unset key is left to
        // IMPrefsTools.
        earMode = IMPrefsTools.getBooleanPrefs(SysUtil.sApp, "earpiece_mode");
        enableHwPush = PrefsTools.getBooleanPrefs(SysUtil.sApp, "settingHwPush", false);    //华为Push默认不开启
    }

    public boolean isNeedMaster() {
        return needMaster;
    }

    public boolean isNeedVoice() {
        return needVoice;
    }

    public boolean isNeedVibrate() {
        return needVibrate;
    }

    public boolean isNotifyPCOnline() {
        return notifyPCOnline;
    }

    public boolean isPcOnline() {
        return isPcOnline;
    }

    public String getNoDisturbDuration() {
        return noDisturbDuration;
    }

    public boolean isEarMode() {
        return earMode;
    }

    public boolean isEnableHwPush() {
        return enableHwPush;
    }

    @Override
    public JSONObject toJson() {
        // The first four labels differ from those in toString, so output from toJson and toString
        // has different keys for the same fields.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("接收新消息通知", needMaster);
            jsonObject.put("声音提醒", needVoice);
            jsonObject.put("震动提醒", needVibrate);
            jsonObject.put("电脑在线时接收手机通知", notifyPCOnline);
            jsonObject.put("PC是否在线", isPcOnline);
            // With org.json, putting a null value removes the key, so a null noDisturbDuration
            // leaves the 免打扰时段 entry out.
            jsonObject.put("免打扰时段", noDisturbDuration);
            jsonObject.put("听筒模式", earMode);
            jsonObject.put("华为Push", enableHwPush);
        } catch (Exception e) {
            //ignore
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        // The usual result is JSON text such as {"消息提醒总开关":true,...}, not the WWConfig{...} form
        // below.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("消息提醒总开关", needMaster);
            jsonObject.put("声音", needVoice);
            jsonObject.put("震动", needVibrate);
            jsonObject.put("PC在线是否提醒", notifyPCOnline);
            jsonObject.put("PC是否在线", isPcOnline);
            jsonObject.put("免打扰时段", noDisturbDuration);
            jsonObject.put("听筒模式", earMode);
            jsonObject.put("华为Push", enableHwPush);

            return jsonObject.toString();
        } catch (Exception e) {
            //do nothing
        }

        // Reached only if building the JSON above throws.
        return "WWConfig{" +
                "消息提醒总开关=" + needMaster +
                ", 声音=" + needVoice +
                ", 震动=" + needVibrate +
                ", PC在线是否提醒=" + notifyPCOnline +
                ", PC是否在线=" + isPcOnline +
                ", 免打扰时段='" + noDisturbDuration + '\'' +
                ", 听筒模式=" + earMode +
                ", 华为Push=" + enableHwPush +
                '}';
    }
}
