/*
 * Base for hybrid web fragments: it reads launch options from the activity intent or the fragment
 * arguments, builds the view controller and its web view, and forwards resume, pause, activity
 * results and back presses to the web view. It also listens for local push broadcasts addressed to
 * this page and hands their data to the page's JavaScript. Subclasses hook in through
 * createFilter, createPage, onShow and handleMessage.
 */
package com.alibaba.mobileim.xblink.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.mobileim.kit.common.IMBaseFragment;
import com.alibaba.mobileim.xblink.filter.UrlFilter;
import com.alibaba.mobileim.xblink.util.DigestUtils;
import com.alibaba.mobileim.xblink.util.WVUrlUtil;
import com.alibaba.mobileim.xblink.webview.ParamsParcelable;
import com.alibaba.mobileim.xblink.webview.XBHybridViewController;
import com.alibaba.mobileim.xblink.webview.XBHybridWebView;

public abstract class XBBaseHybridFragment extends IMBaseFragment implements Handler.Callback {

	protected Handler mHandler;
	protected String mUrl;
	/**
	 * Holds the raw "URL" extra and is what subclasses load; mUrl starts equal to it and may be
	 * rewritten by subclasses.
	 */
	protected String url = null;
	protected byte[] postData = null;
	private String appkey;

	protected XBHybridWebView mWebView;
	protected XBHybridViewController mViewController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ParamsParcelable params = getParcelableParams("PARAMS");
		this.url = getStringExtra("URL");
		this.mUrl = this.url;
		this.postData = getByteArrayExtra("DATA");
		this.appkey = getStringExtra("APPKEY");
		// Without an APPKEY, the key is the MD5 hex digest of the URL passed through
		// WVUrlUtil.filterParam.
		if(TextUtils.isEmpty(appkey)){
			appkey = DigestUtils.md5ToHex(WVUrlUtil.filterParam(this.url));
		}
		// The handler runs on the main looper with this fragment as callback, so messages reach
		// handleMessage, which consumes none by default.
		mHandler = new Handler(Looper.getMainLooper(), this);
		mViewController = new XBHybridViewController(getActivity());
		// params is null when neither the intent nor the arguments carry PARAMS.
		mViewController.init(params);
		final UrlFilter urlFilter = createFilter();
		mViewController.setUrlFilter(urlFilter);
		mWebView = mViewController.getWebview();
		mWebView.setAppkey(appkey);
		mWebView.setCurrentUrl(this.url);
		// Push broadcasts are registered only for a non-empty URL; the action is
		// WXCOMMUNICATIONPUSH plus the appkey, or plus the URL when the key is empty, and
		// h5PushReceiver rebuilds the same name to match it.
		if (!TextUtils.isEmpty(url)) {
			// 注册H5推送广播
			IntentFilter intentFilter = new IntentFilter();
			if (!TextUtils.isEmpty(appkey)) {
				intentFilter.addAction("WXCOMMUNICATIONPUSH" + appkey);
			} else {
				intentFilter.addAction("WXCOMMUNICATIONPUSH" + url);
			}
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.h5PushReceiver, intentFilter);
		}

	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(h5PushReceiver);
		mViewController.destroy();
		// mViewController is null from here on, so subclasses must finish using it before calling
		// super.onDestroy.
		mViewController = null;

		super.onDestroy();
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
	
	/**
	 * Each getter prefers the activity intent and falls back to the arguments only when the intent
	 * gives null, so a value in the intent wins.
	 */
	protected ParamsParcelable getParcelableParams(String key) {
		ParamsParcelable result = null;
		Intent it = getActivity().getIntent();
		if (it != null) {
			result = it.getParcelableExtra(key);
		}
		if (result == null && getArguments() != null) {
			result = getArguments().getParcelable(key);
		}
		return result;
	}

	/** Names the page for the statistics; subclasses that report pages record it. */
	protected void createPage(String name) {
	}

	protected String getStringExtra(String key) {
		String result = null;
		Intent it = getActivity().getIntent();
		if (it != null) {
			result = it.getStringExtra(key);
		}
		if (result == null && getArguments() != null) {
			result = getArguments().getString(key);
		}
		return result;
	}

	protected byte[] getByteArrayExtra(String key) {
		byte[] result = null;
		Intent it = getActivity().getIntent();
		if (it != null) {
			result = it.getByteArrayExtra(key);
		}
		if (result == null && getArguments() != null) {
			result = getArguments().getByteArray(key);
		}
		return result;
	}

	/**
	 * Unlike the other getters this one tests hasExtra, because a boolean cannot be null: an
	 * intent without the key defers to the arguments, then to defaultValue.
	 */
	protected boolean getBooleanExtra(String key, boolean defaultValue) {
		Intent it = getActivity().getIntent();
		if (it != null && it.hasExtra(key)) {
			return it.getBooleanExtra(key, defaultValue);
		}
		if (getArguments() != null) {
			return getArguments().getBoolean(key, defaultValue);
		}
		return defaultValue;
	}

	protected UrlFilter createFilter() {
		return null;
	}

	 @SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();
		 if(mWebView != null){
			 mWebView.onResume();
		 }
		onShow();
	}

	 @SuppressLint("NewApi")
	@Override
	public void onPause() {
		super.onPause();
		 if(mWebView != null){
			 mWebView.onPause();
		 }

	}

	@Override
	public void onShow() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mWebView != null) {
			mWebView.onActivityResult(requestCode, resultCode, data);
		}
	}
	private BroadcastReceiver h5PushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (intent != null){
				String action = intent.getAction();
				String value = intent.getStringExtra("data");
				final String identity = appkey;
				String broadcast;
				// The expected action is rebuilt from the current appkey and url, so only
				// broadcasts addressed to this page reach onBroadcast, and none do when url is
				// null.
				if(TextUtils.isEmpty(identity)){
					broadcast = "WXCOMMUNICATIONPUSH" + url;
				}else {
					broadcast = "WXCOMMUNICATIONPUSH" + identity;
				}
				if(url != null && broadcast.equals(action)){
					onBroadcast(mWebView, value);
				}
			}
		}
	};

	public void onBroadcast(XBHybridWebView webView, String data) {
		// The data is escaped before being placed between the single quotes of the fireEvent call;
		// null data is formatted as 'null', and any exception from loading is ignored.
		String url = String.format("javascript:window.WindVane.fireEvent('%s', '%s');", "WXCommunication.onBroadcast", escapeJsString(data));
		try {
			if (webView != null) {
				webView.loadUrl(url);
			}
		} catch (Exception e) {
		}
	}

	private static String escapeJsString(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	@Override
	public boolean onBackPressed() {
		boolean result = false;
		// Back goes to the previous web history entry and consumes the key; at the start of
		// history it returns false so the caller handles it.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			result = true;
		}else {
			result = false;
		}

		return result;
	}

}
