/*
 * Maps the id parameter to a screen. contact, self and message open MainTabActivity with an action
 * naming the tab to select, while addressbooksettings switches the target to
 * SettingPrivacyActivity.
 */
package com.alibaba.mobileim.gingko.plugin.action.api;

import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.gingko.plugin.action.ActionResult;
import com.alibaba.mobileim.gingko.plugin.action.WANGWANG;
import com.alibaba.mobileim.gingko.plugin.action.WANGX;
import com.alibaba.mobileim.ui.setting.SettingPrivacyActivity;
import com.alibaba.mobileim.ui.tab.MainTabActivity;

import java.util.Map;

public class page {

	@WANGWANG
	@WANGX
	public ActionResult open(Context context, Map<String, String> params) {
		ActionResult actionResult = new ActionResult();
		String id = params.get("id");
		Intent intent = new Intent();
		intent.setClass(context, MainTabActivity.class);
		// Any other or missing id still returns success, with a plain MainTabActivity intent and
		// no action.
		if ("contact".equals(id)) {
			intent.setAction("selectcontactTab");
		} else if ("self".equals(id)) {
			intent.setAction("selectselfTab");
		} else if ("message".equals(id)) {
			intent.setAction("selectmessageTab");
		} else if ("addressbooksettings".equals(id)) {
			intent.setClass(context, SettingPrivacyActivity.class);
		}
		actionResult.setSuccess(true);
		actionResult.setIntent(intent);
		return actionResult;
	}
}
