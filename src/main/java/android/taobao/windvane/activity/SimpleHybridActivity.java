/*
 * Shows a web page with no extra UI: on create, the base class's view controller becomes the
 * content view and loads url with postData, and camera or gallery results are routed back to the
 * page's camera object.
 */
package android.taobao.windvane.activity;

import android.content.Intent;
import android.os.Bundle;
import android.taobao.windvane.filter.UrlFilter;
import android.taobao.windvane.filter.UrlFilterListener;
import android.taobao.windvane.filter.rule.URLInfo;
import android.taobao.windvane.jsbridge.api.WVCamera;
import android.view.ViewGroup;

/**
 * 此类介绍：用来加载H5页面的Activity的简单例子（不带任何UI效果）。
 */
public class SimpleHybridActivity extends BaseHybridActivity implements UrlFilterListener {
	protected ViewGroup rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = mViewController;
		setContentView(rootView);
		
		mViewController.loadUrl(url, postData);
	}

	@Override
	protected void onDestroy() {
		// Clears the root's children before the base class runs its own teardown.
		rootView.removeAllViews();
		super.onDestroy();
	}

	/**
	 * 通过这个方法来添加自己的过滤器进行功能的定制。
	 */
	@Override
	protected UrlFilter createFilter() {
		return null;
	}

	@Override
	public void onUrlIntercept(URLInfo urlInfo, int urltype) {
	}

	/**
	 * 处理照相和图库数据返回的动作。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only these two request codes are forwarded, and only when the controller holds a
		// WVCamera object; other results are ignored here.
		if(requestCode == 4001 || requestCode == 4002){
			Object obj = mViewController.getJsObject("WVCamera");
			if(obj != null && obj instanceof WVCamera){
				((WVCamera)obj).callback(requestCode, resultCode, data);
			}
		}
	}
}
