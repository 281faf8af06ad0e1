/*
 * Hosts a hybrid web page in a WebView and wires it to native code. onCreate reads the "URL"
 * extra, registers two JavaScript bridge objects, configures the WebView and its clients, and then
 * applies the login and navigation-bar extras; the call order matters because setWebview hands
 * mUrl to the web view client. loadUrl either loads the page at once or first runs auto-login on a
 * worker thread, with a three-second fallback. The isDestroyed flag is shared with that background
 * work so it stops once the activity is torn down. onActivityResult sends results for reload,
 * barcode scan and file chooser back into the page.
 */
package com.alibaba.mobileim.ui.windvane;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebSettings;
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
import com.alibaba.mobileim.ui.common.BaseHybridTBSActivity;
import com.alibaba.mobileim.xblink.webview.HybridWebViewClient;
import com.alibaba.mobileim.xblink.webview.XBHybridWebView;
import com.alibaba.mobileim.xblink.webview.XBlinkUIModel;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

@SuppressLint("Registered")
public class WXBaseHybridActivity extends BaseHybridTBSActivity implements HybridWebViewClient.WebViewErrorListener{
    /**
     * Request code for the file chooser; onActivityResult passes the picked Uri, or null, to the
     * chrome client's pending upload callback.
     */
    private static final String TAG = "WXBaseHybridActivity";
    public static final int FILECHOOSER_RESULTCODE = 4;
	/**
	 * Set up in setWebview, which also gives it mUrl and makes this activity its error listener.
	 */
	protected CustomHybirdWebViewClient webViewClient;
	private CustomWebChromeClient mWebChromeClient;
	protected XBHybridWebView webview;
	protected boolean needLogin;
	private H5AutoLoginMgr h5AutoLoginMgr;
	/**
	 * Ensures only one of the two auto-login paths in loadUrl triggers a page load. Both paths
	 * read and set it through mHandler, so they never run at the same moment.
	 */
	private boolean isAutoLogin = false;
	/**
	 * Created while the activity is being constructed, so posted runnables run on that thread; the
	 * auto-login callbacks rely on this to touch the view controller.
	 */
	private Handler mHandler = new Handler();
	private boolean isDestroyed;
	private IWangXinAccount mAccount;
	private TextView mBackView;
	/**
	 * Bridge name for mPageAction; onActivityResult looks the object up again by this same name,
	 * so the two uses must stay in step.
	 */
	private String JS_API_NAME = "WXPageAction";
	public static final int REMAI_REQESTCODE = 3;
	
	public static final String FROM = "from";
	public static final String FROM_TAOBAO_ITEM = "fromTaobaoItem";
	/**
	 * 是否是从外部。
	 */
	public static final String EXTERNAL = "external";
	/**
	 * 标题是否隐藏
	 */
	public static final String HIDE_TITLE = "hideTitle";
	/**
	 * 是否需要登录
	 */
	public static final String NEED_LOGIN = "needLogin";
	/**
	 * 是否显示导航栏
	 */
	public static final String NEED_SHOW_NAV = "need_show_nav";
	public static final String NEED_SHOW_BACK = "need_show_back";

	/**
	 * Read from NEED_SHOW_NAV in controlWebview and defaults to true; false hides the navigation
	 * bar.
	 */
	protected boolean needShowNav;
	
	protected WXPageAction mPageAction;
	protected WXPage mWXPage;
	private  ProgressBar progressbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		mUrl = getIntent().getStringExtra("URL");
		// mUrl must be set before setWebview runs, because that method passes it to the web view
		// client.
		mUrl = WXUtil.checkHttpUrl(mUrl);
		webview = mViewController.getWebview();
		isDestroyed = false;
		mAccount = WangXinApi.getInstance().getAccount();
		if (null != mAccount) {
			h5AutoLoginMgr = mAccount.getH5AutoLoginMgr();
		}
		// Both bridge objects are given the decor view so they can find title-bar views anywhere
		// in the window.
		mPageAction = new WXPageAction(this,getWindow().getDecorView());
		mWXPage = new WXPage(this,getWindow().getDecorView());
		setErrorView();
		registerJSObject();
		setWebview();
		controlWebview();
	}
	
	private void registerJSObject() {
		webview.addJsObject(JS_API_NAME, mPageAction);
		webview.addJsObject("WXPage", mWXPage);
	}

	/**
     * 设置Wevivew
     */
    private void setWebview() {
		// webview
    	webview = mViewController.getWebview();
    	WebSettings wSet = webview.getSettings();
		wSet.setJavaScriptEnabled(true);
		wSet.setSupportZoom(true);
		wSet.setBuiltInZoomControls(true);
		// Below API 18 only password saving is turned off; from API 18 on, the page is fitted to
		// the screen with a wide viewport instead.
		if (Build.VERSION.SDK_INT < 18) {
			wSet.setSavePassword(false);
		} else {
			wSet.setLoadWithOverviewMode(true);
			wSet.setUseWideViewPort(true);
		}
		webViewClient = new CustomHybirdWebViewClient(this);
		webview.setWebViewClient(webViewClient);
		
		progressbar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleHorizontal);
		progressbar.setMax(100);
		progressbar.setProgressDrawable(getResources().getDrawable(
				R.drawable.progress_bar_states));
		// A 6-pixel-high bar stretched across the width; -1 in addRule is RelativeLayout.TRUE,
		// which pins it to the top of the parent.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 6);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		
		mWebChromeClient = new CustomWebChromeClient(this, progressbar);
		webview.setWebChromeClient(mWebChromeClient);
		webview.getWvUIModel().setLoadingView(progressbar, layoutParams);

		// Keeps the WebView's default user agent and adds the channel's sub user agent after a
		// space.
		String userAgenString = mViewController.getWebview().getSettings()
				.getUserAgentString();
		mViewController.getWebview()
				.getSettings()
				.setUserAgentString(
						userAgenString + " " + HttpChannel.getSubUserAgent());
		
		webViewClient.setmUrl(mUrl);
		webViewClient.setWebViewErrorListener(this);
	}
	private void setErrorView(){
		View errorView =  View.inflate(this, R.layout.custom_hybird_error, null);
		this.mViewController.setErrorView(errorView);
		Button reloadButton = (Button) errorView.findViewById(R.id.error_view_refresh_btn);
		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final XBlinkUIModel model = webview.getWvUIModel();
				// Hiding the error page is posted to the handler, so it runs after this click has
				// finished; the reload starts right away.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						model.hideErrorPage();
					}
				});
				loadUrl();
			}
		});
	}
	/**
     * 控制webview的行为。
     */
    private void controlWebview() {
		// Login defaults to off and the navigation bar defaults to shown when the extras are
		// absent.
		this.needLogin = getIntent().getBooleanExtra(NEED_LOGIN, false);
		needShowNav = getIntent().getBooleanExtra(NEED_SHOW_NAV, true);
		if(!needShowNav){
			webview.getWvUIModel().hideNaviBar();
		}
	}
	
	
	protected void loadUrl() {
		// Cleared on each load, so a flag left over from an earlier load cannot suppress this one.
		isAutoLogin = false;
		if (needLogin && h5AutoLoginMgr != null) {
			// The auto-login manager can only switch login off. After it answers false, later
			// loadUrl calls skip login because needLogin keeps that value.
			needLogin = h5AutoLoginMgr.isWebviewShouldNeedLogin();
		}
		if (needLogin) {
			// Auto-login runs on a pool thread. The page is then loaded on mHandler by whichever
			// comes first: the post after wxAutoLogin returns, or the 3000 ms timeout. The
			// isAutoLogin check makes the later one do nothing.
			WXThreadPoolMgr.getInstance().execute(new Runnable() {
				
				@Override
				public void run() {
					try {
						if (!isDestroyed) {
							WxLog.d(TAG,"wxAutoLogin");
							// fall back to loading the page if auto login has not finished in time
			        		mHandler.postDelayed(new Runnable() {
			        			@Override
			        			public void run() {
			        				WxLog.d(TAG,"Timeout wxAutoLogin " + isAutoLogin);
			        				if (!isAutoLogin) {
			        					isAutoLogin = true;
			        					if (mViewController != null) {
			        						mViewController.loadUrl(url, postData);
			        					}
			        				}
			        			}
			        		}, 3000);
							MtopServiceManager.getInstance().wxAutoLogin(true);
			        		if (!isDestroyed) {
			        			mHandler.post(new Runnable() {
			        				
			        				@Override
			        				public void run() {
			        					if (isAutoLogin) {
			        						return;
			        					}
			        					isAutoLogin = true;
			        					if (mViewController != null) {
			        						mViewController.loadUrl(url, postData);
			        					}
			        				}
			        			});
			        		}
						}
					} catch (Exception e) {
					}
				}
			});
		} else {
			mViewController.loadUrl(url, postData);
		}
	}
    @Override
    protected void onDestroy() {
    	// Set first so any auto-login work still on the pool thread skips scheduling new page
    	// loads.
    	isDestroyed = true;
    	if (webViewClient != null) {
    		webViewClient.setDestroyed(true);
    	}
    	mViewController.removeAllViews();
    	super.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        WxLog.d("onActivityResult", "onActivityResult " + requestCode + " : " + resultCode);
    	super.onActivityResult(requestCode, resultCode, data);
    	// The checks are independent ifs, so one result can reach more than one branch. Here a
    	// REMAI_REQESTCODE result with RESULT_OK reloads the page.
    	if (resultCode == RESULT_OK && requestCode == REMAI_REQESTCODE){
            webview.reload();
        }
    	// A scan result is passed to the registered page action whatever its resultCode, so it can
    	// report a cancel as well.
    	if (requestCode == WXPageAction.TAKE_BAR_SCAN) {
            Object jsObj = webview.getJsObject(JS_API_NAME);
    		if (jsObj != null && jsObj instanceof WXPageAction) {
    			((WXPageAction)jsObj).callback(requestCode,resultCode,data);
    		}
    	}
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // A cancelled or empty pick sends null, so the page's waiting upload callback still
            // gets an answer.
            Uri result = null;
            if (data != null && resultCode == RESULT_OK) {
                result = data.getData();
            }
            if (mWebChromeClient.getUploadMessage() != null) {
                mWebChromeClient.getUploadMessage().onReceiveValue(result);
            } else {
                WxLog.d(TAG, "onActivityResult: WXBaseHybridActivity.getUploadMessage is null !");
            }
        }
    }

    public void onSwitchAppBack() {
    	Intent intent = new Intent();
    	intent.setAction("action_app_switch_back");
    	// Sent through LocalBroadcastManager, so only receivers inside this process get it.
    	LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }
    
    @Override
    public void onReceivedError() {
    	// The back view is looked up once and then cached; if the layout has no such view, only
    	// the error page is shown.
    	if (mBackView == null) {
    		mBackView = (TextView) findViewById(R.id.webview_icon_back);
    	}
        if (mBackView != null) {
            mBackView.setTextColor(getResources().getColor(R.color.black));
            mBackView.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.common_back_btn_bg), null, null, null);
        }
        if (webview.getWvUIModel() != null) {
        	webview.getWvUIModel().loadErrorPage();
        }
    }
   
}
