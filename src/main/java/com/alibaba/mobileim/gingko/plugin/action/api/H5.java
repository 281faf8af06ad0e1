/*
 * Builds intents that open a URL in CustomHybridActivity for two actions, autologinopen and open,
 * which differ only in the needLogin extra (true versus false). Each one decodes the url
 * parameter, turns shownav into a boolean and passes an optional title. The intent goes back in a
 * successful ActionResult for the caller to start.
 */
package com.alibaba.mobileim.gingko.plugin.action.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.mobileim.gingko.plugin.action.ActionResult;
import com.alibaba.mobileim.gingko.plugin.action.WANGWANG;
import com.alibaba.mobileim.gingko.plugin.action.WANGX;
import com.alibaba.mobileim.ui.windvane.CustomHybridActivity;

import java.util.Map;

public class H5 {

	@WANGWANG
	@WANGX
	public ActionResult autologinopen(Context context, Map<String, String> params) {
		ActionResult actionResult = new ActionResult();
		String url = params.get("url");
		// Uri.decode runs only on a non-empty url, so a missing url reaches the intent as a null
		// URL extra.
		if(!TextUtils.isEmpty(url)){
			url = Uri.decode(url);
		}
		// Only the exact string "1" turns the navigation bar on; any other value, or no key, gives
		// false.
		boolean isNeedShowNav="1".equals(params.get("shownav"))?true:false;
		String customTitle = params.get("title");
		Intent intent = new Intent();
		intent.setClass(context, CustomHybridActivity.class);
		intent.putExtra("need_show_nav",isNeedShowNav);
		intent.putExtra("needLogin",true);
		// With no title parameter the extra is left out entirely rather than stored as null.
		if(customTitle != null){
			intent.putExtra("title", customTitle);
		}
		intent.putExtra("URL",url);
		actionResult.setIntent(intent);
		actionResult.setSuccess(true);
		return actionResult;
	}
	
	@WANGWANG
	@WANGX
	public ActionResult open(Context context, Map<String, String> params) {
		ActionResult actionResult = new ActionResult();
		String url = params.get("url");
		if(!TextUtils.isEmpty(url)){
			url = Uri.decode(url);
		}
		// Same flag rule as autologinopen: "1" shows the bar and anything else hides it.
		boolean isNeedShowNav="1".equals(params.get("shownav"))?true:false;
		String customTitle = params.get("title");
		Intent intent = new Intent();
		intent.setClass(context, CustomHybridActivity.class);
		intent.putExtra("need_show_nav",isNeedShowNav);
		intent.putExtra("needLogin",false);
		if(customTitle != null){
			intent.putExtra("title", customTitle);
		}
		intent.putExtra("URL",url);
		actionResult.setIntent(intent);
		actionResult.setSuccess(true);
		return actionResult;
	}
}
