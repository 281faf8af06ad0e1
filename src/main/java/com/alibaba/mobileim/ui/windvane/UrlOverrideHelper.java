/*
 * Keeps one process-wide list of URL override rules, built with a single
 * ChattingActivityFilterItem, and hands a URL to the first rule that claims it, optionally
 * finishing the calling activity.
 */
package com.alibaba.mobileim.ui.windvane;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class UrlOverrideHelper {
	
	private List<UrlOverrideItem> filterItemList=new ArrayList<UrlOverrideItem>();
	private static UrlOverrideHelper instance = null;
	/**
	 * Creates the single instance lazily on the first call.
	 */
	public static UrlOverrideHelper getInstance(){
		if(instance == null){
			instance = new UrlOverrideHelper();
		}
		
		return instance;
	}
	
	private UrlOverrideHelper(){
		filterItemList.add(new ChattingActivityFilterItem());
	}
	
	/**
	 * Rules are tried in list order and null entries are skipped. The first rule whose isUrlFilter
	 * accepts the URL resolves it and true is returned; false means no rule matched.
	 */
	public boolean isUrlFiltered(Context context, String targetUrl) {
		for (UrlOverrideItem item : filterItemList) {
			if(item != null && item.isUrlFilter(targetUrl)){
				item.resolveUrl(context,targetUrl);
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 如果url有跳转，就finish掉该activity
	 * @return
	 */
	public boolean isUrlFilteredAndFinish(Activity activity, String targetUrl) {
		for (UrlOverrideItem item : filterItemList) {
			if(item != null && item.isUrlFilter(targetUrl)){
				item.resolveUrl(activity,targetUrl);
				// Same matching, but the activity is finished right after the rule resolves the
				// URL.
				activity.finish();
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * A rule first decides whether it claims a URL and then acts on it with the caller's context.
	 */
	interface UrlOverrideItem{
		public boolean isUrlFilter(String targetUrl);
		public void resolveUrl(Context context,String targetUrl);
	}
}
