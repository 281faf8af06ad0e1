package com.alibaba.mobileim.gingko.plugin.action;

import android.content.Intent;

import java.util.Map;

public interface IActionCallback {

	void onSuccess(Map<String, Object> result);

	/**
	 * The action succeeded and left an intent for the caller to start.
	 */
	void onSuccessResultIntent(int requestCode, Intent intent);

	void onError(int errCode, String errMsg);
}
