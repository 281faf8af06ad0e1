package com.alibaba.mobileim.ui.setting.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.ui.setting.SettingNewMsgRemindTimePickerActivity;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.xplugin.tcms.PushManager;

import java.util.Locale;

/**
 * Keeps the new message reminder setting: turned off altogether, or quiet from a start to an end
 * time of day (equal times: quiet all day).
 */
public class SettingNewMsgRemindTimePresenter {

	private final Activity mActivity;

	public SettingNewMsgRemindTimePresenter(Activity activity) {
		mActivity = activity;
	}

	/**
	 * "HH:mm".
	 */
	public static String setTimeText(int hour, int minute) {
		return String.format(Locale.US, "%02d:%02d", hour, minute);
	}

	/**
	 * "HH:mm-HH:mm", with "次日" before an end time on the next day.
	 */
	public static String getRemindTimeText(Context context, int startHour, int startMinute, int endHour, int endMinute) {
		boolean nextDay = endHour < startHour || (endHour == startHour && endMinute < startMinute);
		return setTimeText(startHour, startMinute) + "-" + (nextDay ? "次日" : "") + setTimeText(endHour, endMinute);
	}

	public void startTimePickerActivity() {
		mActivity.startActivity(new Intent(mActivity, SettingNewMsgRemindTimePickerActivity.class));
	}

	/**
	 * Stores the setting and hands the quiet time to the push channel.
	 *
	 * @param close whether new messages are never to be reminded
	 */
	public void setNewMsgRemindState(Context context, boolean close, int startHour, int startMinute,
			int endHour, int endMinute, IWxCallback callback) {
		PrefsTools.setBooleanPrefs(context, PrefsTools.SETTING_NEW_MESSAGE_REMIND_CLOSE, close);
		if (!close) {
			PrefsTools.setIntPrefs(context, PrefsTools.SETTING_NEW_MESSAGE_REMIND_START_HOUR, startHour);
			PrefsTools.setIntPrefs(context, PrefsTools.SETTING_NEW_MESSAGE_REMIND_START_MINUTE, startMinute);
			PrefsTools.setIntPrefs(context, PrefsTools.SETTING_NEW_MESSAGE_REMIND_END_HOUR, endHour);
			PrefsTools.setIntPrefs(context, PrefsTools.SETTING_NEW_MESSAGE_REMIND_END_MINUTE, endMinute);
			PushManager.setNotDisturbTime(startHour, startMinute, endHour, endMinute);
		} else {
			PushManager.setNotDisturbTime(24, 0, 0, 0);
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}
}
