/*
 * Provides a default push action, marked only with the WX annotation, that ignores its arguments
 * and returns a successful ActionResult without an intent.
 */
package com.alibaba.mobileim.gingko.plugin.action.api;

import android.content.Context;

import com.alibaba.mobileim.gingko.plugin.action.ActionResult;
import com.alibaba.mobileim.gingko.plugin.action.WX;

import java.util.Map;

public class push {

	@WX
	public ActionResult defaultmethod(Context context, Map<String, String> params) {
		ActionResult actionResult = new ActionResult();
		actionResult.setSuccess(true);
		return actionResult;
	}
}
