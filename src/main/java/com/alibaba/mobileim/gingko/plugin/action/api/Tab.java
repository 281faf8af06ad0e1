/*
 * Provides hide and show actions. Each sends a local, in-process broadcast through
 * LocalBroadcastManager and reports success. Both send an Intent built with no action or extras.
 */
package com.alibaba.mobileim.gingko.plugin.action.api;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.mobileim.gingko.plugin.action.ActionResult;
import com.alibaba.mobileim.gingko.plugin.action.WANGWANG;
import com.alibaba.mobileim.gingko.plugin.action.WANGX;

import java.util.Map;

public class Tab {

	@WANGWANG
	@WANGX
	public ActionResult hide(Context context, Map<String, String> params) {
		ActionResult actionResult = new ActionResult();
		actionResult.setSuccess(true);
		Intent intent = new Intent();
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		return actionResult;
	}

	@WANGWANG
	@WANGX
	public ActionResult show(Context context, Map<String, String> params) {
		ActionResult actionResult = new ActionResult();
		actionResult.setSuccess(true);
		Intent intent = new Intent();
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		return actionResult;
	}
}
