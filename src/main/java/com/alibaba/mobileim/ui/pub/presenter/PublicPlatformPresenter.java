package com.alibaba.mobileim.ui.pub.presenter;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.mobileim.gingko.plugin.action.ActionUtils;

/**
 * Links of a public account's web pages.
 */
public class PublicPlatformPresenter {

	/**
	 * An in-app action link (wangwang:, wangx:, ... ) is run as the app's action instead of being
	 * loaded; true when it was.
	 */
	public static boolean publicShouldOverrideUrlLoading(WebView view, String url) {
		String scheme = TextUtils.isEmpty(url) ? null : Uri.parse(url).getScheme();
		if (scheme == null || "http".equals(scheme) || "https".equals(scheme)) {
			return false;
		}
		ActionUtils.callSingleAction(view.getContext(), url);
		return true;
	}
}
