/*
 * Handles pluginList open by returning a successful result whose intent starts MainTabActivity
 * with the selectselfTab action, the same intent page open builds for id self; params are not
 * read.
 */
package com.alibaba.mobileim.gingko.plugin.action.api;

import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.gingko.plugin.action.ActionResult;
import com.alibaba.mobileim.gingko.plugin.action.WANGWANG;
import com.alibaba.mobileim.gingko.plugin.action.WANGX;
import com.alibaba.mobileim.ui.tab.MainTabActivity;

import java.util.Map;

public class pluginList {

	@WANGWANG
	@WANGX
	public ActionResult open(Context context, Map<String, String> params) {
		ActionResult actionResult = new ActionResult();
		Intent intent = new Intent();
		intent.setClass(context, MainTabActivity.class);
		intent.setAction("selectselfTab");
		actionResult.setIntent(intent);
		actionResult.setSuccess(true);
		return actionResult;
	}
}
