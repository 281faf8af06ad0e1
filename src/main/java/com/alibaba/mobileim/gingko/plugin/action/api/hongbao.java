/*
 * Answers the my action with an intent for MyHongbaoActivity. When the params map itself is null,
 * it returns an unsuccessful result with no intent; the parameter values are never read.
 */
package com.alibaba.mobileim.gingko.plugin.action.api;

import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.gingko.plugin.action.ActionResult;
import com.alibaba.mobileim.gingko.plugin.action.WANGWANG;
import com.alibaba.mobileim.gingko.plugin.action.WANGX;
import com.alibaba.mobileim.ui.hongbao.MyHongbaoActivity;

import java.util.Map;

public class hongbao {

	@WANGWANG
	@WANGX
	public ActionResult my(Context context, Map<String, String> params) {
		ActionResult actionResult = new ActionResult();
		if (params == null) {
			actionResult.setSuccess(false);
		} else {
			Intent intent = new Intent(context, MyHongbaoActivity.class);
			actionResult.setIntent(intent);
			actionResult.setSuccess(true);
		}
		return actionResult;
	}
}
