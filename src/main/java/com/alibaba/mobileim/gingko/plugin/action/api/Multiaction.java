/*
 * Combines several actions into one result: and stops after an action reports failure, and or
 * stops after one reports success. Each action string comes from the URL-decoded "multi" array and
 * is run through ActionUtils.callSingleAction. The IActionCallback handlers write the shared
 * result field, the loop reads it right after each call returns, and its final value becomes the
 * ActionResult's success. Both methods reset and use the same field, so calls on one instance
 * share that state.
 */
package com.alibaba.mobileim.gingko.plugin.action.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.plugin.action.ActionResult;
import com.alibaba.mobileim.gingko.plugin.action.ActionUtils;
import com.alibaba.mobileim.gingko.plugin.action.IActionCallback;
import com.alibaba.mobileim.gingko.plugin.action.WANGXS;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the actions listed in the "multi" JSON array; "support_domain" and "degrade" are only parsed.
 */
public class Multiaction {
	/**
	 * An empty array never sets result, so it fails. With three actions where the second reports
	 * an error, the loop stops after the second and the result is false.
	 */
	@WANGXS
	public ActionResult and(final Context context, Map<String, String> params) {
		ActionResult aResult = new ActionResult();
		String multi = params.get("multi");
		String support_domain = params.get("support_domain");
		String degrade = params.get("degrade");
		// The field outlives each call, so it is cleared here; otherwise an earlier outcome would
		// carry over.
		result = false;
		try {
			if(!TextUtils.isEmpty(support_domain))
				new JSONArray(Uri.decode(support_domain));
			if(!TextUtils.isEmpty(degrade)){
				JSONObject json= new JSONObject(Uri.decode(degrade));
				json.optString("action_desc");
				json.optString("domain_desc");
			}
			JSONArray json = new JSONArray(Uri.decode(multi));
			for(int i=0;i<json.length();i++){
				// The check right after this call sees whatever the callbacks have set by the time
				// it returns.
				ActionUtils.callSingleAction(context, json.optString(i), false, true, WangXinApi.getInstance().getAccount().getWXContext(), new IActionCallback() {  
					@Override
					public void onSuccess(Map<String, Object> result) {  
						Multiaction.this.result = true;
					}  

					@Override
					public void onSuccessResultIntent(int requestCod,
							Intent resultIntent) {
						Multiaction.this.result = true;

					}  

					@Override
					public void onError(int errorCod, String errorInfo) {		
						Multiaction.this.result = false;
					}  

					});
				// stop at the first action that fails
				if(!result) break;
			}

		} catch (JSONException e) {
			// A parse failure in support_domain, degrade or multi makes the whole call fail.
			e.printStackTrace();
			result = false;
		}

		aResult.setContext(context);
		aResult.setSuccess(result);
		return aResult;
	}

	/**
	 * Written by the callbacks in both methods and read by their loops and results.
	 */
	private boolean result = false;
	/**
	 * Stops at the first action that reports success. An empty array, or actions that all report
	 * errors, leave result false. For example, if the first action errors and the second succeeds,
	 * the loop stops after the second with success true.
	 */
	@WANGXS
	public ActionResult or(final Context context, Map<String, String> params) {
		ActionResult aResult = new ActionResult();
		String multi = params.get("multi");
		String support_domain = params.get("support_domain");
		String degrade = params.get("degrade");
		result = false;
		try {
			if(!TextUtils.isEmpty(support_domain))
				new JSONArray(Uri.decode(support_domain));
			if(!TextUtils.isEmpty(degrade)){
				JSONObject json= new JSONObject(Uri.decode(degrade));
				json.optString("action_desc");
				json.optString("domain_desc");
			}
			JSONArray json = new JSONArray(Uri.decode(multi));
			for(int i=0;i<json.length();i++){
				ActionUtils.callSingleAction(context, json.optString(i), false, true, WangXinApi.getInstance().getAccount().getWXContext(), new IActionCallback() {  
					@Override
					public void onSuccess(Map<String, Object> result) {  
						Multiaction.this.result = true;
					}  

					@Override
					public void onSuccessResultIntent(int requestCod,
							Intent resultIntent) {
						Multiaction.this.result = true;

					}  

					@Override
					public void onError(int errorCod, String errorInfo) {		
						Multiaction.this.result = false;
					}  

					});
				// stop at the first action that succeeds
				if(result) break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			result = false;
		}

		aResult.setContext(context);
		aResult.setSuccess(result);
		return aResult;
	}
	
}
