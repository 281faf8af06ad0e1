/*
 * Runs one action uri through its ActionBridge and reports to an optional callback. A null or
 * failed result gives onError with ERROR_ACTION_FAILED and the uri. Any success ends with
 * onSuccess on a copy of the result's data.
 */
package com.alibaba.mobileim.gingko.plugin.action;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;

/**
 * Calls one action through the bridge and hands its result on: the intent goes back to the
 * callback when the param asks for it, else it is started here.
 */
public class PipelineActionExecutor {

	private static final String TAG = "PipelineActionExecutor";
	public static final int ERROR_ACTION_FAILED = -1;

	private ActionBridge mActionBridge;

	public PipelineActionExecutor(ActionBridge bridge) {
		mActionBridge = bridge;
	}

	public ActionBridge getActionBridge() {
		return mActionBridge;
	}

	public void setContext(Context context) {
		mActionBridge.setContext(context);
	}

	public void pipelineCallAction(String uri, IActionCallback callback, ActionParam param) {
		ActionResult result = mActionBridge.callMethod(uri, param);
		if (result == null || !result.isSuccess()) {
			if (callback != null) {
				callback.onError(ERROR_ACTION_FAILED, uri);
			}
			return;
		}
		Intent intent = result.getIntent();
		if (intent != null) {
			// With returnIntent and a callback, the intent goes back with request code 0 and is
			// not started. Otherwise, an intent with neither an action nor a component is neither
			// returned nor started.
			if (param.isReturnIntent() && callback != null) {
				callback.onSuccessResultIntent(0, intent);
			} else if (intent.getAction() != null || intent.getComponent() != null) {
				// The result's context is preferred; with no context at all the start is skipped,
				// yet onSuccess still fires.
				Context context = result.getContext() != null ? result.getContext() : mActionBridge.getContext();
				if (context != null) {
					if (!(context instanceof Activity)) {
						// Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
						// context that is not an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Log.w(TAG, "pipelineCallAction: no activity for " + uri);
					}
				}
			}
		}
		if (callback != null) {
			callback.onSuccess(new HashMap<String, Object>(result.getData()));
		}
	}
}
