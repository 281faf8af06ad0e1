/*
 * Forwards a generic MTOP request to MtopServiceManager and wraps the raw response in an intent
 * extra named result. The request is described by a JSON string in the data parameter. The result
 * is marked successful only when the response parses as a non-empty JSON object. A JSONException
 * at any step is logged and leaves the result failed.
 */
package com.alibaba.mobileim.gingko.plugin.action.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.plugin.action.ActionResult;
import com.alibaba.mobileim.gingko.plugin.action.WANGWANG;
import com.alibaba.mobileim.gingko.plugin.action.WANGX;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Mtop {
	private static final String TAG = "Mtop";

	@WANGWANG
	@WANGX
	public ActionResult request(Context context, Map<String, String> params) {

		ActionResult actionResult = new ActionResult();
		// Failure is the default, so a return through the catch block gives an unsuccessful
		// result.
		actionResult.setSuccess(false);

		try {
			String data = params.get("data");
			JSONObject dataJson = new JSONObject(data);

			String api = dataJson.getString("api");
			String version = dataJson.has("version") ? dataJson.getString("version")
					: null;
			// A missing or empty version falls back to 1.0.
			if (TextUtils.isEmpty(version)) {
				version = "1.0";
			}
			// The keys are matched exactly: needencode is lower case but needSession is camel
			// case, and a missing key means false.
			boolean needEncode = dataJson.has("needencode") ? dataJson
					.getBoolean("needencode") : false;
			boolean needSession = dataJson.has("needSession") ? dataJson
					.getBoolean("needSession") : false;
			String apiParams = dataJson.getString("params");

			HashMap<String, String> apiParamsMap = new HashMap<String, String>();
            // params must itself be a JSON object string; getString turns each value into text, so
            // 5 becomes "5".
            JSONObject apiParamsJson = new JSONObject(apiParams);
            Iterator it = apiParamsJson.keys();
            while(it.hasNext()){
                String key = (String) it.next();
                apiParamsMap.put(key, apiParamsJson.getString(key));
            }

			String resultData = MtopServiceManager.getInstance()
					.doCommonMtopMapRequest(api, version, needEncode, needSession, apiParamsMap);
			// The response is parsed before the intent is attached, so a non-JSON reply throws and
			// the result has no intent.
			JSONObject json = new JSONObject(resultData);

			Intent intent = new Intent();
			intent.putExtra("result", resultData);
			actionResult.setIntent(intent);
            // An empty object such as {} still sets the result extra but leaves success false.
            if(!TextUtils.isEmpty(resultData) && json.length() > 0){
            	actionResult.setSuccess(true);
            }
		} catch (JSONException e) {
			WxLog.e(TAG, "request: " + e.toString());
		}
		return actionResult;
	}

}
