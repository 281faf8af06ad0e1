/*
 * Opens the "url" argument with whatever installed activity handles a VIEW intent for it,
 * reporting failure instead of launching when the URL is empty or no activity matches.
 */
package com.alibaba.mobileim.extra.action;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.mobileim.gingko.plugin.action.ActionResult;
import com.alibaba.mobileim.gingko.plugin.action.OPENIM;
import com.alibaba.mobileim.gingko.plugin.action.WANGWANG;
import com.alibaba.mobileim.gingko.plugin.action.WANGX;
import com.alibaba.mobileim.gingko.model.base.IKeepClassForProguard;

import java.util.List;
import java.util.Map;

public class h5 implements IKeepClassForProguard {

	@OPENIM
	@WANGWANG
	@WANGX
	public ActionResult open(Context context, Map<String, String> args) {
		ActionResult result = new ActionResult();
		String url = args.get("url");
		if(!TextUtils.isEmpty(url)){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			if(hasIntentHandler(context,intent)){
				result.setSuccess(true);
				context.startActivity(intent);
			}else{
				result.setSuccess(false);
			}
		}else{
			result.setSuccess(false);
		}
		return result;
	}
	
	/**
	 * Uses queryIntentActivities with no flags, so any matching activity counts; an empty list
	 * means startActivity would throw ActivityNotFoundException.
	 */
	public static boolean hasIntentHandler(Context context,Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list=packageManager.queryIntentActivities(intent, 0);
		return list.size()>0;
	}
	
}
