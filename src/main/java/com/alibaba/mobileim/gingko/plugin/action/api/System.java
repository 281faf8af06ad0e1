package com.alibaba.mobileim.gingko.plugin.action.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.mobileim.gingko.plugin.action.ActionResult;
import com.alibaba.mobileim.gingko.plugin.action.WANGWANG;
import com.alibaba.mobileim.gingko.plugin.action.WANGX;

import java.util.Map;

public class System {

	@WANGWANG
	@WANGX
	public ActionResult dial(Context context, Map<String, String> params) {
		ActionResult actionResult = new ActionResult();
		String num = params.get("num");
		if (TextUtils.isEmpty(num)) {
			actionResult.setSuccess(false);
		} else {
			// ACTION_DIAL only opens the dialer with the number filled in; no call is placed.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + num));
			actionResult.setIntent(intent);
			actionResult.setSuccess(true);
		}
		return actionResult;
	}
}
