/*
 * Launches screens of the Taobao client app through explicit or package-restricted intents and
 * reports whether a launch succeeded. goTaobaoClientByUrl is the basic helper, and the search
 * method tries it first before falling back to an explicit activity and then to a browser download
 * page. The detail method starts the scan-result activity directly with no fallback.
 */
package com.cyrarex.kakalib.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * 打开淘宝客户端的工具类
 */
public class KakaLibCallTaoBaoClientUtil {
	
	// 淘宝下载地址
	private static final String TAOBAO_ANDROID_DOWNLOAD_URL = "http://m.taobao.com/channel/act/sale/tbdlhuoyan.html";

	/**
	 * 使用淘宝客户端打开一个以http开头的地址
	 * @param url 地址
	 * @return true表示客户端启动成功 false表示启动失败
	 */
	public static boolean goTaobaoClientByUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setPackage("com.taobao.taobao");
		intent.setData(Uri.parse(url));
		// Limiting the intent to one package means the list is empty when that app is not
		// installed or cannot handle the URL. In that case the method returns false without
		// attempting a launch.
		List<ResolveInfo> list = context.getPackageManager()
				.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);
		/**
		 * @see android.content.pm.PackageManager#queryIntentActivities(Intent, int)
		 */
		if (list.size() > 0) {
			try {
				// Pins the intent to the class of the first matching activity, so that activity
				// receives the intent. If startActivity throws, the method returns false instead
				// of propagating the exception.
				intent.setClassName(intent.getPackage(), list.get(0).activityInfo.name);
				context.startActivity(intent);
				return true;
			} catch (Exception e) {
				return false;
			}
		}else{
			//没有安装淘宝
			return false;
		}
	}
	
	/**
	 * 根据关键字打开淘宝列表页
	 * @param keyword 搜索关键字
	 */
	public static boolean goTaobaoClientSearchListActivity(Context context, String keyword) {
		boolean isSuccess = true;
		if (null == keyword) {
			keyword = "";
		}
		if(!goTaobaoClientByUrl(context, "http://s.taobao.com/search?q=" + Uri.encode(keyword))){//优先用url打开淘宝
			//如果通过url打开淘宝失败，则直接打开列表页
			Intent intent = new Intent();
			intent.setClassName("com.taobao.taobao", "com.taobao.tao.SearchListActivity");
			if (null != keyword) {
				intent.putExtra("search", keyword);
			}
			try {
				context.startActivity(intent);
			} catch (Exception e) {
				KakaLibLog.Loge("TAG", "打开淘宝com.taobao.tao.SearchListActivity页面失败" + e.getLocalizedMessage());
				// This is the last fallback when both client launches fail. The method's result
				// then depends only on whether the browser could open the download page.
				isSuccess = KaKaLibUtils.openAnUrlByBrowser(context, TAOBAO_ANDROID_DOWNLOAD_URL);
			}
		}
		return isSuccess;
	}
	
	/**
	 * 根据二维码打开淘宝详情页
	 */
	public static boolean goTaobaoClientItemDetailActivity(Context context, String code) {
		// The result is false only when startActivity throws. The code is passed as-is, including
		// null, under the "code" extra.
		boolean isSuccess = true;

		try {
			Intent intent = new Intent();
			
			//默认用code参数来启动详情
			intent.putExtra("code", code);
			KakaLibLog.Logd("CODE", "传给主客的QR结果" + code);
			intent.putExtra("result_format", "QR_CODE");
			intent.setClassName("com.taobao.taobao", "com.taobao.tao.ScanResultActivity");
	
			context.startActivity(intent);
		} catch (Exception e) {
			KakaLibLog.Loge("TAG", "打开淘宝com.taobao.tao.ScanResultActivity页面失败" + e.getLocalizedMessage());
			isSuccess = false;
		}
		return isSuccess;
	}
	
}
