package com.alibaba.mobileim.gingko.plugin.action;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * What an action method returns: whether it succeeded, the data it hands back and, optionally,
 * the intent to start.
 */
public class ActionResult {

	private boolean success;
	private Intent intent;
	private Context context;
	private final Map<String, Object> data = new HashMap<String, Object>();

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public void addData(String key, String value) {
		data.put(key, value);
	}
}
