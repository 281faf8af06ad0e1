/*
 * Turns the base hybrid fragment into a configured web page with a progress bar, an error page
 * with a refresh button, two JS bridge objects and optional auto-login before loading. onCreate
 * wires these up in a fixed order once the parent has built mViewController. Subclasses call
 * loadUrl to show the page, which may first run login on a pool thread and then load on the main
 * thread. Load errors restyle the back view and show the error page, and activity results either
 * reload the page or go to the WXPageAction bridge.
 */
package com.alibaba.mobileim.xblink.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.autologin.H5AutoLoginMgr;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.ui.windvane.CustomHybirdWebViewClient;
import com.alibaba.mobileim.ui.windvane.CustomWebChromeClient;
import com.alibaba.mobileim.ui.windvane.WXPage;
import com.alibaba.mobileim.ui.windvane.WXPageAction;
import com.alibaba.mobileim.xblink.webview.HybridWebViewClient;
import com.alibaba.mobileim.xblink.webview.XBHybridWebView;
import com.alibaba.mobileim.xblink.webview.XBlinkUIModel;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

/**
 *
 * 接受入参：
 * <br/>
 * <p>
 * <li>需要登录：<code>needLogin</code>，值为<code>true</code>时自动执行登录操作
 * <p>
 */
public class WXBaseHybridFragment extends BaseHybridTBSFragment implements HybridWebViewClient.WebViewErrorListener {

	private static final String TAG = "WXBaseHybridActivity";
	public static final String NEED_LOGIN = "needLogin";
	public static final String NEED_SHOW_NAV = "need_show_nav";
	public static final String HIDE_TITLE = "hideTitle";
	public static final String FROM = "from";
	public static final String FROM_TAOBAO_ITEM = "fromTaobaoItem";
	public static final int REMAI_REQESTCODE = 3;
	public static final String EXTERNAL = "external";
	public static final String NEED_SHOW_BACK = "need_show_back";

	/**
	 * Read from the NEED_LOGIN extra in controlWebview, then overwritten by loadUrl with the login
	 * manager's answer, so once it turns false later loads skip login.
	 */
	protected boolean needLogin;
	protected boolean needShowNav;//导航栏虽然隐藏，但是有时需要携带导航栏功能

	/**
	 * 注册到webview的JS对象"WXPageAction"
	 */
	protected WXPageAction mPageAction;
	/**
	 * 注册到webview的JS对象"WXPage"
	 */
	protected WXPage mWXPage;
	protected CustomHybirdWebViewClient webViewClient;
	protected XBHybridWebView webview;
	/**
	 * 自动登录是否成功的标记，如果不成功则在此调用webview.loadUrl()
	 */
	private boolean isAutoLogin = false;
	private IWangXinAccount mAccount;

	private Handler mHandler = new Handler();
	private H5AutoLoginMgr h5AutoLoginMgr;
	private ProgressBar progressbar;
	private String JS_API_NAME = "WXPageAction";
	private TextView mBackView;
	private boolean isDestroyed;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		mUrl = getStringExtra("URL");
		mUrl = WXUtil.checkHttpUrl(mUrl);

		// mViewController comes from the parent's onCreate, so super must run before the web view
		// is taken here.
		webview = mViewController.getWebview();
		isDestroyed = false;
		mAccount = WangXinApi.getInstance().getAccount();
		// With no account there is no login manager, and loadUrl then keeps needLogin as read from
		// the extras.
		if (mAccount!=null){
			h5AutoLoginMgr = mAccount.getH5AutoLoginMgr();
		}

		mPageAction = new WXPageAction(getActivity(), getActivity().getWindow().getDecorView());//这里还是用activity
		mWXPage = new WXPage(getActivity(), getActivity().getWindow().getDecorView());

		// The error view and JS objects are attached first, then clients, progress bar and user
		// agent are set, and last the login and nav bar options are read.
		setErrorView();
		registerJSObject();
		setWebview();
		controlWebview();

	}

	private void registerJSObject() {
		webview.addJsObject(JS_API_NAME, mPageAction);
		// 登录失败，展现一个页面
		webview.addJsObject("WXPage", mWXPage);
	}

	/**
	 * 设置WebView
	 * 
	 * 需要配置WebViewClient，WebViewChromeClient
	 */
	private void setWebview() {
		webview = mViewController.getWebview();
		// Password saving is switched off only below API 18.
		if (android.os.Build.VERSION.SDK_INT < 18) {
			webview.getSettings().setSavePassword(false);
		}
		webViewClient = new CustomHybirdWebViewClient(getActivity());
		webview.setWebViewClient(webViewClient);


		//样式
		progressbar = new ProgressBar(getActivity(), null,
				android.R.attr.progressBarStyleHorizontal);
		progressbar.setMax(100);
		progressbar.setProgressDrawable(this.getResources().getDrawable(
				R.drawable.progress_bar_states));
		// The bar is full width and 6 px high, pinned to the parent's top.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 6);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

		webview.setWebChromeClient(new CustomWebChromeClient(getActivity(), progressbar));
		
		//设置Progressbar
		webview.getWvUIModel().setLoadingView(progressbar, params);

		// The app's sub user agent is appended after a space to the web view's existing user agent
		// string.
		String userAgent = mViewController.getWebview().getSettings()
				.getUserAgentString();
		mViewController.getWebview().getSettings()
				.setUserAgentString(userAgent + " " + HttpChannel.getSubUserAgent());
		
		webViewClient.setmUrl(mUrl);

		webViewClient.setWebViewErrorListener(this);

	}

	
	/**
	 * 设置error页面，点击刷新按钮时隐藏error页面并重新加载
	 */
	private void setErrorView() {
		View errorView = View.inflate(getActivity(), R.layout.custom_hybird_error, null);

		mViewController.setErrorView(errorView);

		Button reflushButton = (Button)errorView.findViewById(R.id.error_view_refresh_btn);
		reflushButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding the error page is posted to the handler rather than run inline, while
				// loadUrl starts right away.
				final XBlinkUIModel uiModel = webview.getWvUIModel();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						uiModel.hideErrorPage();
					}
				});
				loadUrl();
			}
		});
	}
	
	private void controlWebview(){
		
		needLogin = getBooleanExtra( NEED_LOGIN, false);
		needShowNav = getBooleanExtra( NEED_SHOW_NAV, true);
			
		if(!needShowNav){
			webview.getWvUIModel().hideNaviBar();
		}
		
	}
	
	protected void loadUrl(){
		// Cleared on each call so the fallback task of this load does not see a success left by an
		// earlier load.
		isAutoLogin = false;

		if (needLogin && null != h5AutoLoginMgr){
			needLogin = h5AutoLoginMgr.isWebviewShouldNeedLogin();
		}
		
		if(needLogin){
			// Login runs on a pool thread: it first schedules a 3000 ms fallback load on the main
			// handler, then calls wxAutoLogin and posts a load that sets isAutoLogin. The fallback
			// loads only if that flag is still false when it fires, as when login takes longer
			// than 3000 ms, and the login's own load follows once it returns. Both steps are
			// skipped once onDestroy has set isDestroyed.
			WXThreadPoolMgr.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					try{
					if(!isDestroyed){
						WxLog.d(TAG, "wxAutoLogin");
						// 登录超时时间3s，超时后直接加载页面
						mHandler.postDelayed(new Runnable(){

							@Override
							public void run() {
								WxLog.d(TAG, "Time OUT wxAutoLogin "+isAutoLogin);
								if(!isAutoLogin && null != mViewController){
									mViewController.loadUrl(url, postData);
								}
							}
						}, 3000);
						MtopServiceManager.getInstance().wxAutoLogin(true);
						if (!isDestroyed) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									isAutoLogin = true;
									if (null != mViewController) {
										mViewController.loadUrl(url, postData);
									}
								}
							});
						}
					}
					}catch(Exception e){
						WxLog.e(TAG, "wxAutoLogin failed", e);
						
					}
				}
			});

			return;
		}

		// Without login the page loads straight away with url and postData as read by the parent,
		// not the checked mUrl.
		mViewController.loadUrl(url, postData);
	}

	@Override
	public void onDestroy() {
		// isDestroyed is set first so pending login work skips its loads; removeAllViews must come
		// before super, which destroys mViewController and sets it to null.
		isDestroyed = true;
		if(webViewClient != null){
			webViewClient.setDestroyed(isDestroyed);
		}
		mViewController.removeAllViews();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		WxLog.d("onActivityResult",
				"onActivityResult " + requestCode + " : " + resultCode);
		// Super also forwards every result to the web view; here an OK result for REMAI_REQESTCODE
		// reloads the page, and any TAKE_BAR_SCAN result goes to the WXPageAction registered under
		// JS_API_NAME.
		if (resultCode == Activity.RESULT_OK && requestCode == REMAI_REQESTCODE) {
			webview.reload();
		}
		
		if (requestCode == WXPageAction.TAKE_BAR_SCAN) {
			Object jsObject = webview.getJsObject(JS_API_NAME);
			if (jsObject != null && jsObject instanceof WXPageAction) {
				WXPageAction pageAction = (WXPageAction) jsObject;
				pageAction.callback(requestCode, resultCode, data);				
			}
		}
		
	}


	/**
	 * 返回到App中去
	 */
	public void onSwitchAppBack(){
		// The local broadcast action_app_switch_back is sent without extras; TabHybridFragment
		// sends it when web history is exhausted.
		Intent intent = new Intent();
		intent.setAction("action_app_switch_back");
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	@Override
	public void onReceivedError() {
		// The back view is looked up in the activity once and cached; if the activity's layout has
		// none, only the error page is shown.
		if(null == mBackView){
			mBackView = (TextView)getActivity().findViewById(R.id.webview_icon_back);
		}
		if(null != mBackView){
			mBackView.setTextColor(this.getResources().getColor(R.color.black));
			Drawable leftMenuIcon = getResources().getDrawable(R.drawable.common_back_btn_bg);
			mBackView.setCompoundDrawablesWithIntrinsicBounds(leftMenuIcon,
					null, null, null);
		}
		if(null != webview.getWvUIModel()){
			webview.getWvUIModel().loadErrorPage();
		}

	}
}
