/*
 * Turns action strings into calls on ActionProxy. Every overload ends in the six-argument
 * callSingleAction, which builds an ActionParam. callAction first checks whether its text is a
 * json object with an "action" array of uris. callActions tries such a list in order, through one
 * ResultHolder per attempt, and stops at the first success.
 */
package com.alibaba.mobileim.gingko.plugin.action;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry points for running action uris. A list of actions is tried in order until one succeeds.
 */
public class ActionUtils {

	public static void callSingleAction(Context context, String uri) {
		callSingleAction(context, uri, false, true, null, null);
	}

	public static void callSingleAction(Context context, String uri, EgoAccount account) {
		callSingleAction(context, uri, false, true, account, null);
	}

	public static void callSingleAction(Context context, String uri, IActionCallback callback) {
		callSingleAction(context, uri, false, true, null, callback);
	}

	public static void callSingleAction(Context context, String uri, EgoAccount account, IActionCallback callback) {
		callSingleAction(context, uri, false, true, account, callback);
	}

	/**
	 * The shorter overloads pass async false and returnIntent true; a fresh ActionParam is made
	 * for every call.
	 */
	public static void callSingleAction(Context context, String uri, boolean async, boolean returnIntent,
			EgoAccount account, IActionCallback callback) {
		ActionParam param = new ActionParam();
		param.setContext(context);
		param.setUri(uri);
		param.setAsync(async);
		param.setReturnIntent(returnIntent);
		param.setEgoAccount(account);
		ActionProxy.getInstance().callAction(param, callback);
	}

	/**
	 * data is one uri, or a json object whose "action" array lists the uris to try.
	 */
	public static void callAction(Context context, String data) {
		callAction(context, data, null, null);
	}

	public static void callAction(Context context, String data, EgoAccount account) {
		callAction(context, data, account, null);
	}

	public static void callAction(Context context, String data, EgoAccount account, IActionCallback callback) {
		// Null or empty data does nothing, and no callback is told.
		if (TextUtils.isEmpty(data)) {
			return;
		}
		List<String> actions = parseActions(data);
		// Null means data was not a json object with an "action" array, so the whole string, even
		// broken json text, is used as one uri.
		if (actions == null) {
			callSingleAction(context, data, account, callback);
		} else {
			callActions(context, actions, account, callback);
		}
	}

	public static void callAction(Context context, List<String> actions, EgoAccount account) {
		callActions(context, actions, account, null);
	}

	public static void callActions(Context context, List<String> actions, EgoAccount account) {
		callActions(context, actions, account, null);
	}

	public static void callActions(Context context, List<String> actions, EgoAccount account, IActionCallback callback) {
		if (actions == null || actions.isEmpty()) {
			return;
		}
		// Example: for [a, b, c], if a reports an error that error is dropped; if b then succeeds,
		// the caller's onSuccess runs and c never starts. If all three fail, only c's error
		// reaches the caller.
		for (int i = 0; i < actions.size(); i++) {
			boolean last = i == actions.size() - 1;
			ResultHolder holder = new ResultHolder(callback, last);
			// holder.success is read right after this returns, so only a result reported before
			// the return can stop the loop. returnIntent is set only when the caller gave a
			// callback that could receive an intent.
			callSingleAction(context, actions.get(i), false, callback != null, account, holder);
			if (holder.success) {
				return;
			}
		}
	}

	/**
	 * Returns null, never throws, for text that is not a json object with an "action" array. An
	 * empty array gives an empty list, which callActions ignores. Entries are read with optString,
	 * so non-string entries become text.
	 */
	private static List<String> parseActions(String data) {
		String text = data.trim();
		// The text is trimmed first, so spaces before the brace still count as json.
		if (!text.startsWith("{")) {
			return null;
		}
		try {
			JSONArray array = new JSONObject(text).optJSONArray("action");
			if (array == null) {
				return null;
			}
			List<String> actions = new ArrayList<String>();
			for (int i = 0; i < array.length(); i++) {
				actions.add(array.optString(i));
			}
			return actions;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Notes whether one action of a list succeeded; passes success on, and an error only for the last.
	 */
	private static class ResultHolder implements IActionCallback {
		private final IActionCallback callback;
		private final boolean last;
		boolean success;

		ResultHolder(IActionCallback callback, boolean last) {
			this.callback = callback;
			this.last = last;
		}

		@Override
		public void onSuccess(Map<String, Object> result) {
			success = true;
			if (callback != null) {
				callback.onSuccess(result);
			}
		}

		@Override
		public void onSuccessResultIntent(int requestCode, Intent intent) {
			success = true;
			if (callback != null) {
				callback.onSuccessResultIntent(requestCode, intent);
			}
		}

		@Override
		public void onError(int errCode, String errMsg) {
			// Errors of earlier attempts are dropped, so the caller hears at most one error for
			// the whole list.
			if (last && callback != null) {
				callback.onError(errCode, errMsg);
			}
		}
	}
}
