/*
 * Shows the hint parameter as a toast through NotificationUtils, then reports success once that
 * call returns.
 */
package com.alibaba.mobileim.gingko.plugin.action.api;

import android.content.Context;

import com.alibaba.mobileim.gingko.plugin.action.ActionResult;
import com.alibaba.mobileim.gingko.plugin.action.WANGWANG;
import com.alibaba.mobileim.gingko.plugin.action.WANGX;
import com.alibaba.mobileim.utility.NotificationUtils;

import java.util.Map;

public class Debug {

	@WANGWANG
	@WANGX
	public ActionResult showhint(Context context, Map<String, String> params) {
		// A missing hint key gives null, and that null is passed to showToast as it is.
		String info = params.get("hint");
		NotificationUtils.showToast(info);
		ActionResult actionResult = new ActionResult();
		actionResult.setSuccess(true);
		return actionResult;
	}
}
