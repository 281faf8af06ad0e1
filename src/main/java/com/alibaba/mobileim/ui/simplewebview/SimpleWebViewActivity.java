/*
 * Shows one web page in the app with back, forward and refresh controls, a share or
 * open-in-browser popup, and full-screen custom views such as video. onCreate first asks
 * WebViewCompatibleMgr whether the embedded WebView may be used. If not, it passes the URL to an
 * outside viewer and finishes; otherwise init reads the intent extras, configures the WebView and
 * loads the page. UrlWebViewClient sends non-http links to other apps, drives the progress
 * indicator and, for needLogin launches, retries the first page after a background auto-login.
 * CustomChromeClient swaps the page layout inside the shared parent for a custom view and back.
 */
package com.alibaba.mobileim.ui.simplewebview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.contact.SelectFriendsActivity;
import com.alibaba.mobileim.ui.pub.presenter.PublicPlatformPresenter;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.WebViewCompatibleMgr;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import org.json.JSONException;

/***
 * @Description: 简易的webview,通过intent提供标题和url给此类。
 ***/
@SuppressWarnings("deprecation")
public class SimpleWebViewActivity extends BaseActivity implements
		OnClickListener {
	private static final String TAG = SimpleWebViewActivity.class
			.getSimpleName();
	public static final String TITLE = "title";
	public static final String URL = "url";
	public static final String FROM = "from";
	public static final String FROM_TAOBAO_ITEM = "fromTaobaoItem";
	public static final String FROM_PUBLIC_PLATFORM = "fromPulbicPlatform";
	public static final String NEED_TITLE_BUTTON = "needTitleButton";
	public static final String NEED_LOGIN = "needLogin";
	public static final String SUPPORTZOOM = "supportzoom";

	public static final String PUBLIC_MSG = "publicMsg";

	private String mTitle;
	private String mUrl;
	private WebView mWebView;
	private ImageButton backButton;
	private ImageButton forwardButton;
	private ProgressBar progress;
	private TextView mTitleView;
	private View progressView;
	/**
	 * True until the first onPageFinished; the auto-login retry is only tried on that first
	 * finished page.
	 */
	private boolean isFirst;
	private String from;
	private IMessage mMessage;
	private boolean needLogin;
	/**
	 * Set in onDestroy and read by the login task's result handler, which skips any work once the
	 * activity is gone.
	 */
	private boolean isDestroyed;
	/**
	 * The WebView's container, which also holds titleBar and footerBar; it is emptied while a
	 * custom view is shown and rebuilt afterwards.
	 */
	private ViewGroup parent;
	private PopupWindow mSharePopup;
	private PopupWindow mShareBg;
	/**
	 * Non-null while a custom view is shown; onBackPressed uses it to choose between closing that
	 * view and finishing.
	 */
	private View mCustomView = null;
	private RelativeLayout titleBar;
	private RelativeLayout footerBar;
	private CustomChromeClient customChromeClient = new CustomChromeClient();
	private TextView mShareBtn;
	private TextView mBrowserBtn;
	private boolean isNeedTitleButton = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On this path no layout is set and only the url extra is used, unlike init, which also
		// falls back to the intent's data URI.
		if (!WebViewCompatibleMgr.isEnable()) {
			WxLog.w(TAG, "web view disable");
			mUrl = getIntent().getStringExtra("url");
			if (!TextUtils.isEmpty(mUrl)) {
				// 打开内置浏览器失败时，使用系统浏览器打开
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
				if (Util.hasIntentHandler(this, i)) {
					startActivity(i);
				} else {
					NotificationUtils.showToast(R.string.no_browser, this);
				}
			}
			finish();
		} else {
			setContentView(R.layout.simple_webview);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				getWindow().addFlags(
						android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}
			init();
		}

	}

	@Override
	public void onBackPressed() {
		WxLog.d(TAG, "onBackPressed");
		// Back first closes a custom view; otherwise it finishes the activity rather than walking
		// WebView history, which only the footer back button does.
		if (mCustomView != null) {
			customChromeClient.onHideCustomView();
		} else {
			finish();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.FROYO)
	private void init() {
		mUrl = getIntent().getStringExtra("url");
		// The url extra wins; the data URI lets the activity also open from a plain VIEW intent.
		if (TextUtils.isEmpty(mUrl)) {
			mUrl = getIntent().getDataString();
		}

		mTitle = getIntent().getStringExtra("title");
		from = getIntent().getStringExtra("from");
		needLogin = getIntent().getBooleanExtra(NEED_LOGIN, false);
		isFirst = true;

		titleBar = (RelativeLayout) findViewById(R.id.title);
		footerBar = (RelativeLayout) findViewById(R.id.footer);
		mTitleView = (TextView) findViewById(R.id.title_text);
		if (!TextUtils.isEmpty(mTitle))
			mTitleView.setText(mTitle);
		isNeedTitleButton = getIntent().getBooleanExtra(NEED_TITLE_BUTTON, true);
		setBackListener();
		setButtons();
		// The message is read only for public-platform launches; onClick forwards it only while
		// the first page is still shown.
		if (FROM_PUBLIC_PLATFORM.equals(from)) {
			mMessage = (IMessage) getIntent().getExtras().get(PUBLIC_MSG);
		}
		isDestroyed = false;
		boolean isSupportZoom = getIntent().getBooleanExtra(SUPPORTZOOM, true);
		mWebView = (WebView) findViewById(R.id.simple_webview);
		parent = ((ViewGroup) mWebView.getParent());
		WebSettings webSettings = mWebView.getSettings();
		if (isSupportZoom) {
			webSettings.setBuiltInZoomControls(true);
			webSettings.setSupportZoom(true);
		}
		webSettings.setSavePassword(false);
		// Downloads are handed to other apps. Audio and video URLs carry their MIME type so a
		// media player can match them; anything else is a plain VIEW of the URL. If no activity
		// matches, nothing happens.
		mWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				Intent intent;
				if(mimetype.startsWith("video") || mimetype.startsWith("audio")){
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), mimetype);
				}else{
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				}
				try {
					if (Util.hasIntentHandler(SimpleWebViewActivity.this,
							intent)) {
						startActivity(intent);
					} 
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			webSettings.setPluginState(WebSettings.PluginState.ON);
		}
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		// General file access stays on, but from API 16 pages loaded from file URLs may not read
		// other files or other origins.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			restrictFileUrlAccess(webSettings);
		}
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
		mWebView.setWebChromeClient(customChromeClient);
		webSettings.setDomStorageEnabled(true);
		mWebView.setWebViewClient(new UrlWebViewClient());
		// The URL goes through FileTools.createCalcURL before loading. onClick compares the
		// WebView's current URL with this same transformed value to tell whether the first page is
		// still shown.
		mWebView.loadUrl(FileTools.createCalcURL(mUrl));
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static void restrictFileUrlAccess(WebSettings webSettings) {
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
	}

	private void setButtons() {
		TextView titleButton = (TextView) findViewById(R.id.title_button);
		if (isNeedTitleButton) {
			titleButton.setVisibility(View.VISIBLE);
			titleButton.setOnClickListener(this);
		} else {
			titleButton.setVisibility(View.GONE);
		}
		backButton = (ImageButton) findViewById(R.id.webview_back);
		backButton.setOnClickListener(this);
		// Back and forward start disabled; setBackForwardStatus enables them from the WebView
		// history after each finished page or button navigation.
		backButton.setEnabled(false);
		forwardButton = (ImageButton) findViewById(R.id.webview_forward);
		forwardButton.setOnClickListener(this);
		forwardButton.setEnabled(false);
		ImageButton refreshButton = (ImageButton) findViewById(R.id.webview_refresh);
		refreshButton.setOnClickListener(this);
		progress = (ProgressBar) findViewById(R.id.progress);

	}

	/**
	 * Both popups are built once on first use and then reused. Tapping the dimming background
	 * dismisses both.
	 */
	private void showPopUpWindow() {
		if (mSharePopup == null) {
			View contentView = View.inflate(this, R.layout.forward_item, null);
			mSharePopup = new PopupWindow(contentView,
					getResources()
							.getDimensionPixelSize(R.dimen.pop_up_win_width_3),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mShareBtn = (TextView) contentView.findViewById(R.id.webview_share);
			mShareBtn.setOnClickListener(this);
			mBrowserBtn = (TextView) contentView
					.findViewById(R.id.webview_browser);
			mBrowserBtn.setOnClickListener(this);

		}
		if (mShareBg == null) {
			View contentView = View.inflate(this, R.layout.common_popup_bg,
					null);
			mShareBg = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			contentView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					hidePopUpWindow();
				}
			});
		}
		// The full-screen background is shown before the menu.
		mShareBg.setAnimationStyle(R.style.common_popup_bg_animation);
		mSharePopup.setAnimationStyle(R.style.messageactivity_menu_animation);
		mShareBg.showAtLocation((View) findViewById(R.id.title_button), Gravity.BOTTOM, 0, 0);
		int[] posLoc = new int[2];
		findViewById(R.id.title_button).getLocationOnScreen(posLoc);
		// The menu sits at the top right, 8 dp in from the edge. Its top is the title button's
		// screen y plus three quarters of its height: for y=100 and height 48, that is 100+36=136.
		mSharePopup.showAtLocation((View) findViewById(R.id.title_button),
				Gravity.TOP | Gravity.RIGHT,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
						Resources.getSystem().getDisplayMetrics()), posLoc[1]
						+ (int) (findViewById(R.id.title_button).getHeight() * 3 / 4));
	}

	private void hidePopUpWindow() {
		if (mSharePopup != null && mSharePopup.isShowing()) {
			mSharePopup.dismiss();
		}
		if (mShareBg != null && mShareBg.isShowing()) {
			mShareBg.dismiss();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mWebView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	@Override
	protected void onDestroy() {
		// isDestroyed is set first so a pending auto-login result will not reload the page. The
		// null check covers the path where onCreate finished without calling init.
		isDestroyed = true;
		if (mWebView != null) {
			mWebView.stopLoading();
			mWebView.setVisibility(View.GONE);
			// The WebView is stopped and detached from parent before destroy is called.
			parent.removeView(mWebView);
			mWebView.removeAllViews();
			mWebView.destroy();
		}
		hidePopUpWindow();
		super.onDestroy();
	}

	private void showProgress() {
		progress.setVisibility(View.VISIBLE);
		setTitle("正在打开...");
	}

	private void hideProgress() {
		// The title is cleared only if mTitleView still holds exactly the loading text, so any
		// other title is left in place.
		progress.setVisibility(View.GONE);
		if (((String) mTitleView.getText().toString()).equals("正在打开...")) {
			mTitleView.setText("");
		}
	}

/**
 * Decides which URLs the WebView loads itself and keeps the progress indicator, auto-login retry
 * and history buttons in step with page loads.
 */
private class UrlWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean result = false;
		if (!TextUtils.isEmpty(url) && !url.startsWith("http:") && !url.startsWith("https:")) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			i.addCategory(Intent.CATEGORY_BROWSABLE);
			i.setComponent(null);
			if (Util.hasIntentHandler(SimpleWebViewActivity.this, i)) {
			    try {
                    ResolveInfo ri = getPackageManager().resolveActivity(i, 0);
                    // If that package resolves the link with a versionCode below 88, false is
                    // returned and the WebView loads it. A failed lookup is only logged, and the
                    // app is still launched.
                    if (ri != null && ri.activityInfo != null && "com.taobao.taobao".equals(ri.activityInfo.packageName)) {
                        PackageInfo packageInfo = getPackageManager().getPackageInfo("com.taobao.taobao", 0);
                        if (packageInfo != null && packageInfo.versionCode < 88) {
                            //旧版本的手机淘宝不支持通过url唤醒
                            return result;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
				startActivity(i);
				return true;
			}
		}
		if(from!=null&&from.equals(FROM_PUBLIC_PLATFORM)){
			result=PublicPlatformPresenter.publicShouldOverrideUrlLoading(view, url);
			if (IMChannel.DEBUG) {
				WxLog.d(TAG, "shouldOverrideUrlLoading:" + result);
			}
		}
		return result;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (IMChannel.DEBUG) {
			WxLog.d(TAG, "onPageStarted:" + url);
		}
		showProgress();
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(final WebView view, String url) {
		if (IMChannel.DEBUG) {
			WxLog.d(TAG, "onPageFinished:" + url);
		}
		// On the first finished page of a needLogin launch, landing on the login domain means the
		// silent login did not take effect. A statistics event is sent and an auto-login runs in
		// the background while the progress stays visible.
		if (needLogin && isFirst) {
			if (url.startsWith(HttpChannel.getTaobaoLoginDomain())) {
				if (IMChannel.DEBUG) {
					WxLog.d(TAG, "start AsyncTask");
				}
				TBS.Adv.ctrlClicked(
						"Dev",
						CT.Button,
						"免登失败"
						);
				new AsyncTask<Void, Integer, Boolean>() {
					@Override
					protected Boolean doInBackground(Void... params) {
						return autoLogin(params);
					}

					@Override
					protected void onPostExecute(Boolean result) {
						onLoginResult(result);
					}

					protected Boolean autoLogin(Void... params) {
						boolean succes = false;
						try {
							succes = MtopServiceManager.getInstance()
									.wxAutoLogin();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return succes;
					}

					protected void onLoginResult(Boolean success) {
						if (!isDestroyed) {
							// hideProgress was skipped when the login page finished, so it is done
							// here on failure; on success the original mUrl is loaded again.
							if (!success || view == null || mUrl == null) {
								hideProgress();
							} else {
								view.loadUrl(mUrl);
							}
						}
					}
				}.execute();
				// isFirst is cleared before returning, so if the reload lands on the login page
				// again no second attempt starts. The history buttons are not refreshed on this
				// path.
				isFirst = false;
				return;
			} else {
				hideProgress();
			}
		} else {
			hideProgress();
		}
		isFirst = false;
		setBackForwardStatus();
		super.onPageFinished(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		// The retry hint is shown only when no title is displayed, so an existing page title is
		// not overwritten.
		if (mTitleView != null
				&& mTitleView.getText().toString().trim().equals("")) {
			mTitleView.setText("请刷新重试");
		}
	}
}

	private void setBackForwardStatus() {
		if (mWebView.canGoForward()) {
			forwardButton.setEnabled(true);
		} else {
			forwardButton.setEnabled(false);
		}
		if (mWebView.canGoBack()) {
			backButton.setEnabled(true);
		} else {
			backButton.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_button:
			showPopUpWindow();
			break;
		case R.id.webview_share: {
			// Shares the page now shown. If it is still the first URL and a public-platform
			// message was given, that message is forwarded. Otherwise a new Message with subtype 0
			// is built from the current account, holding the original mUrl for the first page or
			// the current URL after navigation.
			String _mUrl = mWebView.getUrl();
			if (!TextUtils.isEmpty(_mUrl)) {
				Intent intent = new Intent(this, SelectFriendsActivity.class);
				setMyAction(intent, "webview_message");
				String _url = FileTools.createCalcURL(mUrl);
				if (_mUrl.equals(_url) && mMessage != null
						&& FROM_PUBLIC_PLATFORM.equals(from)) {
					intent.putExtra("message", mMessage);
				} else {
					Message msg = new Message();
					msg.setSubType(0);
					// 仍是最初加载的页面时发送原始链接
					if(_mUrl.equals(_url)){
						msg.setContent(mUrl);
					}else{
						msg.setContent(_mUrl.toString());
					}
					msg.setAuthorId(WangXinApi.getInstance().getAccount()
							.getLid());
					intent.putExtra("message", msg);
				}
				startActivity(intent);
			}
			hidePopUpWindow();
			break;
		}
		case R.id.webview_browser: {
			// Opens the launch URL mUrl, not the page now shown.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
			if (Util.hasIntentHandler(this, i)) {
				startActivity(i);
			} else {
				NotificationUtils.showToast(R.string.no_browser, this);
			}
			hidePopUpWindow();
		}
			break;
		case R.id.webview_back:
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}
			// The buttons are refreshed right after the call to goBack, from canGoBack and
			// canGoForward at that moment.
			setBackForwardStatus();
			break;
		case R.id.webview_forward:
			if (mWebView.canGoForward()) {
				mWebView.goForward();
			}
			setBackForwardStatus();
			break;
		case R.id.webview_refresh:
			mWebView.reload();
			break;
		default:
			break;
		}
	}

	/**
	 * Both overloads rename the database through Util.changeDbName before opening it; the
	 * four-argument form exists from API 11.
	 */
	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory) {
		return super.openOrCreateDatabase(Util.changeDbName(name, this),
				mode, factory);
	}

	@TargetApi(11)
	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
		return super.openOrCreateDatabase(Util.changeDbName(name, this),
				mode, factory, errorHandler);
	}

	/**
	 * Shows page titles and custom views. While a custom view is active it holds that view's
	 * callback, and it swaps the parent's children for the view and back.
	 */
	class CustomChromeClient extends WebChromeClient {
		/**
		 * Callback for the custom view now shown; it is handed back and cleared when that view is
		 * closed.
		 */
		private CustomViewCallback customViewCallback = null;

		@Override
		public void onReceivedTitle(WebView view, String title) {
			if (IMChannel.DEBUG) {
				WxLog.d(TAG, "onReceivedTitle:" + title);
			}
			SimpleWebViewActivity.this.setTitle(title);
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onShowCustomView(View view,
				CustomViewCallback requestedOrientation) {
			if (IMChannel.DEBUG) {
				WxLog.d(TAG, "onShowCustomView");
			}
			// If a custom view is already up, the new request only closes it through its callback.
			// Otherwise title bar, WebView and footer are all removed, and the supplied view fills
			// the parent.
			if (customViewCallback != null) {
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
			} else {
				parent.removeAllViews();
				parent.addView(view);
				mCustomView = view;
				customViewCallback = requestedOrientation;
			}

		}

		@Override
		public void onHideCustomView() {
			if (IMChannel.DEBUG) {
				WxLog.d(TAG, "onHideCustomView");
			}
			if (mCustomView != null) {
				// The callback is told first, then the custom view is removed and titleBar,
				// mWebView and footerBar are added back in that order. Each keeps the LayoutParams
				// it had before removal, so its placement is restored.
				if (customViewCallback != null) {
					customViewCallback.onCustomViewHidden();
					customViewCallback = null;
				}
				mCustomView.setVisibility(View.GONE);
				parent.removeView(mCustomView);
				mCustomView = null;
				parent.addView(titleBar);
				parent.addView(mWebView);
				parent.addView(footerBar);
			}
		}

		@Override
		public View getVideoLoadingProgressView() {
			if (IMChannel.DEBUG) {
				WxLog.d(TAG, "getVideoLoadingProgressView");
			}
			// A new progress view is inflated on each call, and progressView holds only the latest
			// one.
			progressView = View.inflate(SimpleWebViewActivity.this,
					R.layout.webview_progress, null);
			return progressView;
		}

	}

}
