package android.taobao.windvane.webview;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.taobao.windvane.cache.CacheManager;
import android.taobao.windvane.config.GlobalConfig;
import com.alibaba.mobileim.xblink.filter.UrlFilter;
import android.taobao.windvane.jsbridge.WVJsBridge;
import android.taobao.windvane.module.WapModule;
import android.taobao.windvane.module.WapModuleListener;
import android.taobao.windvane.util.ImageTool;
import com.alibaba.mobileim.xblink.util.TaoLog;
import android.taobao.windvane.util.WVUrlUtil;
import com.alibaba.mobileim.xblink.view.PopupWindowController;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.Map;

/**
 * <p>
 * This is the container of the whole web content, and you can take use of all
 * functions of web technology.<br>
 * If you want to interact with native device (such as camera, accelerometer,
 * storage, etc), please use
 * {@link android.taobao.windvane.jsbridge.WVJsBridge}<br>
 * </p>
 */
public class HybridWebView extends WebView implements Handler.Callback,
		WapModuleListener {

	private static final String TAG = "HybridWebView";

	/**
	 * Page start loading.
	 */
	public static final int NOTIFY_PAGE_START = 1;
	/**
	 * Page finished loading.
	 */
	public static final int NOTIFY_PAGE_FINISH = 2;
	/**
	 * Page has error.
	 */
	public static final int NOTIFY_PAGE_ERROR = 3;

	/**
	 * Loading timed out; hides the loading view.
	 */
	private static final int MSG_TIME_OUT = 411;

	/**
	 * Success to save image(from HybridWebView).
	 */
	public static final int NOTIFY_SAVE_IMAGE_SUCCESS = 412;
	/**
	 * Fail to save image(from HybridWebView).
	 */
	public static final int NOTIFY_SAVE_IMAGE_FAIL = 413;

	/**
	 * Minimum gap in milliseconds between two ACTION_MOVE events forwarded to WebView by
	 * onTouchEvent.
	 */
	private static final int EVENT_INTERVAL = 20;

	/** Application context of the view. **/
	protected Application context;

	/**
	 * Bound to the main looper with this view as its callback, so messages sent to it, such as the
	 * save-image results, are handled by handleMessage on the UI thread.
	 */
	protected Handler mHandler = null;

	/**
	 * Event time of the last forwarded move; it starts at -1 so the first move is forwarded.
	 */
	private long lastMoveEventTime = -1;

	/**
	 * True from the end of init() until destroy(); the load methods check it before touching
	 * WebView.
	 */
	protected boolean isAlive;
	
	protected WebViewClient webViewClient;
	protected WebChromeClient webChromeClient;

	private WapModule wapModule = null;

	private WVJsBridge jsBridge = null;

	private WVUIModel wvUIModel = null;

	/* 页面打开时间 */
	private long loadTime = System.currentTimeMillis();

	/**
	 * Image URL from the last long press on an image, read when the save menu item is clicked.
	 */
	private String mImageUrl;

	// 小于3秒内重新load页面不隐藏errorPage
	private long onErrorTime = 0;

	/**
	 * Replaced on every long press over an image; the click listener hides whichever one is
	 * current.
	 */
	private PopupWindowController mPopupController;
	/**
	 * Text of the popup menu.
	 */
	private String[] mPopupMenuTags = { "保存到相册" };
	/**
	 * Listener of popup menu.
	 */
	private OnClickListener popupClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Guards an empty tag array, since the next check reads index 0.
			if (mPopupMenuTags == null || mPopupMenuTags.length <= 0)
				return;
			// Only the first tag triggers an action: the image at mImageUrl is saved through
			// ImageTool, which is given mHandler, and the popup is closed.
			if (mPopupMenuTags[0].equals(v.getTag())) {
				// 保存到相册
				ImageTool.saveImageToDCIM(context, mImageUrl, mHandler);
				mPopupController.hide();
			}
		}
	};

	/**
	 * <p>
	 * Construct a HybridWebView with the context.<br>
	 * </p>
	 * 
	 * @param context
	 */
	public HybridWebView(Context context) {
		super(context);
		// Keeps the application context; the cast assumes getApplicationContext() returns an
		// Application.
		this.context = (Application) context.getApplicationContext();
		init();
	}

	/**
	 * <p>
	 * Construct a HybridWebView with the context and attributes.<br>
	 * </p>
	 * 
	 * @param context
	 * @param attributeSet
	 */
	public HybridWebView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = (Application) context.getApplicationContext();
		init();
	}

	/**
	 * <p>
	 * Construct a HybridWebView with the context and attributes.<br>
	 * </p>
	 * 
	 * @param context
	 * @param attributeSet
	 * @param defStyle
	 */
	public HybridWebView(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		this.context = (Application) context.getApplicationContext();
		init();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		long curTime = event.getEventTime(); // 触摸事件发生的时间（单位：毫秒）
		boolean result = true;
		int what = event.getAction();
		switch (what) {
		case MotionEvent.ACTION_MOVE:
			// Throttles moves: one is forwarded only when more than 20 ms have passed since the
			// last forwarded move, e.g. moves at 100, 110 and 125 ms forward 100 and 125. Dropped
			// moves still return true, so they count as consumed.
			if (curTime - lastMoveEventTime > EVENT_INTERVAL) {
				lastMoveEventTime = curTime;
				result = super.onTouchEvent(event);
			}
			break;
		default:
			result = super.onTouchEvent(event);
			break;
		}

		return result;
	}
	
	@Override
	public void loadData(String data, String mimeType, String encoding) {
		// Ignored after destroy(); loadTime is updated only when a load is actually issued.
		if(isAlive) {
			super.loadData(data, mimeType, encoding);
			loadTime = System.currentTimeMillis();
		}
	}
	
	@Override
	public void reload() {
		super.reload();
		// Restamps loadTime so getLoadTimestamp() reflects the reload.
		loadTime = System.currentTimeMillis();
	}

	@Override
	public void loadDataWithBaseURL(String baseUrl, String data,
			String mimeType, String encoding, String history) {
		if(isAlive) {
			if(TaoLog.getLogStatus()) {
				TaoLog.d(TAG, "loadDataWithBaseURL: baseUrl=" + baseUrl);
			}
			super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, history);
			loadTime = System.currentTimeMillis();
		}
	}

	@Override
	public void loadUrl(String url) {
		if (!isAlive || url == null) {
			return;
		}
		
		if(TaoLog.getLogStatus()) {
			TaoLog.d(TAG, "loadUrl: url=" + url);
		}

		if (url.startsWith("waplugin://")) {
			if (wapModule == null) {
				wapModule = new WapModule(context);
			}
			wapModule.getRealUrl(url, this);
			CacheManager.getInstance().updateConfig();
		} else {
			super.loadUrl(addTTID(url));
			// loadTime is reset only for URLs that WVUrlUtil.isCommonUrl accepts; other URLs keep
			// the previous timestamp.
			if (WVUrlUtil.isCommonUrl(url)) {
				loadTime = System.currentTimeMillis();
			}
			CacheManager.getInstance().updateConfig();
		}
	}

	/**
	 * Loads the URL as given, without the waplugin handling, ttid appending or cache config update
	 * that loadUrl performs.
	 */
	public void superLoadUrl(String url) {
		if (isAlive) {
			super.loadUrl(url);
			if (WVUrlUtil.isCommonUrl(url)) {
				loadTime = System.currentTimeMillis();
			}
		}
	}

	@Override
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		if (!isAlive || url == null) {
			return;
		}
		
		if(TaoLog.getLogStatus()) {
			TaoLog.d(TAG, "loadUrl with headers: url=" + url);
		}
		super.loadUrl(addTTID(url), additionalHttpHeaders);
		if (WVUrlUtil.isCommonUrl(url)) {
			loadTime = System.currentTimeMillis();
		}
		CacheManager.getInstance().updateConfig();
	}
	
	@Override
	public void postUrl(String url, byte[] postData) {
		if(!isAlive || url == null) {
			return;
		}
		
		if(TaoLog.getLogStatus()) {
			TaoLog.d(TAG, "postUrl: url=" + url);
		}
		// Unlike loadUrl, the URL gets no ttid and the cache config is not updated.
		super.postUrl(url, postData);
		if(WVUrlUtil.isCommonUrl(url)) {
			loadTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * Set the JS bridge. Off-line js will be loaded automatically.
	 * 
	 * @param bridge
	 */
	public void setJsBridge(WVJsBridge bridge) {
		// A null bridge is ignored, so once set the bridge is only cleared by destroy().
		if (bridge != null) {
			jsBridge = bridge;
		}
	}

	public WVJsBridge getJsBridge() {
		return jsBridge;
	}

	private void init() {
		mHandler = new Handler(Looper.getMainLooper(), this);
		
		// Default clients are installed through super so the type checks in the overridden setters
		// are bypassed for them.
		webViewClient = new HybridWebViewClient(context);
		super.setWebViewClient(webViewClient);
		
		webChromeClient = new HybridWebChromeClient();
		super.setWebChromeClient(webChromeClient);
		
		setVerticalScrollBarEnabled(false);
		requestFocus();

		/* Enable cookies. */
		CookieManager.getInstance().setAcceptCookie(true);

		/* Enable file. */
		WebSettings webSettings = getSettings();
		webSettings.setAllowFileAccess(true);

		/* Enable js. */
		webSettings.setJavaScriptEnabled(true);

		/* Append the WindVane version to the user agent. */
		String ua = webSettings.getUserAgentString();
		String wvVer = "2.7.0";
		webSettings.setUserAgentString(ua + " WindVane/" + wvVer);

		/* Default cache mode */
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		/* Settings provided by Build Version >= 5 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			// Database and geolocation storage share the app's databases directory, built from the
			// package name.
			webSettings.setDatabaseEnabled(true);
			String dbPath = "/data/data/" + context.getPackageName()
					+ "/databases";
			webSettings.setDatabasePath(dbPath);
			webSettings.setGeolocationEnabled(true);
			webSettings.setGeolocationDatabasePath(dbPath);
		}

		/* Settings provided by Build Version >= 7 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			webSettings.setDomStorageEnabled(true);
			webSettings.setAppCacheEnabled(true);
			// The app cache path is set only when the context has a cache directory.
			if (context != null && context.getCacheDir() != null) {
				webSettings.setAppCachePath(context.getCacheDir()
						.getAbsolutePath());
			}
		}

		// Disable password saving below JELLY_BEAN_MR2
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			webSettings.setSavePassword(false);
		}

		// On API levels above 15, puts an empty plain-text clip on the clipboard when it holds
		// none, or when the first item's text equals the literal compared below; any exception is
		// swallowed so init() continues.
		if (Build.VERSION.SDK_INT > 15) {
			try {
				ClipboardManager temp = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				if (temp != null) {
					ClipData tempData = temp.getPrimaryClip();
					if (tempData == null) {
						temp.setPrimaryClip(ClipData
								.newPlainText("初始化", ""));
					} else{
						CharSequence tempCS = tempData.getItemAt(0).coerceToText(context);
						if(tempCS!=null){
							String temps = tempCS.toString();
							if("intent:#Intent;S.K_1171477665=;end".equals(temps)){
								temp.setPrimaryClip(ClipData
										.newPlainText("初始化", ""));
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
		// Density goes into a shared static field read elsewhere through GlobalConfig.
		GlobalConfig.density = context.getResources().getDisplayMetrics().density;

		// onMessage and handleMessage use wvUIModel without a null check, so it must exist before
		// any page event or message arrives.
		wvUIModel = new WVUIModel(context, this);

		/* listen to the long click, and take a popup-menu for saving picture */
		this.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				HybridWebView webview = HybridWebView.this;
				HitTestResult res = webview.getHitTestResult();
				// With no hit test result the long press is left to default handling by returning
				// false.
				if (res == null)
					return false;
				if(TaoLog.getLogStatus()) {
					TaoLog.d(TAG, "long click on webview, " + res.getExtra());
				}

				// Only image hits open the save menu; any other target still returns true,
				// consuming the long press.
				if (res.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE
						|| res.getType() == HitTestResult.IMAGE_TYPE) {
					mImageUrl = res.getExtra();

					mPopupController = new PopupWindowController(context,
							HybridWebView.this, mPopupMenuTags,
							popupClickListener);
					mPopupController.show();
				}
				return true;
			}
		});


		TweakWebCoreHandler.tryTweakWebCoreHandler();

		// Only from here on do the load methods act.
		isAlive = true;
	}

	@Override
	public void setWebViewClient(WebViewClient client) {
		// Only HybridWebViewClient subclasses are accepted; otherwise the current client stays and
		// WVError.block is called. setUrlFilter and enableTakeDownload rely on this type.
		if (client instanceof HybridWebViewClient) {
			webViewClient = client;
			super.setWebViewClient(webViewClient);
		} else {
			WVError.block("WindVaneException", "your WebViewClient must be derived from HybridWebViewClient");
		}
	}
	
	@Override
	public void setWebChromeClient(WebChromeClient client) {
		if (client instanceof HybridWebChromeClient) {
			webChromeClient = client;
			super.setWebChromeClient(webChromeClient);
		} else {
			WVError.block("WindVaneException", "your WebChromeClient must be derived from HybridWebChromeClient");
		}
	}

	/**
	 * <p>
	 * You can set a url filter to it. <br>
	 * See {@link UrlFilter#doFilter(String)} for more details.<br>
	 * </p>
	 * 
	 * @param filter
	 */
	public void setUrlFilter(UrlFilter filter) {
		// Does nothing when no HybridWebViewClient is held, e.g. after destroy().
		if (webViewClient instanceof HybridWebViewClient) {
			((HybridWebViewClient)webViewClient).setUrlFilter(filter);
		}
	}

	public long getLoadTimestamp() {
		return loadTime;
	}

	public void setLoadTimestamp(long timestamp) {
		loadTime = timestamp;
	}

	@Override
	public void destroy() {
		// Detaches both clients first so no page callbacks reach onMessage during teardown; then
		// the bridge is destroyed, isAlive cleared, and any exception from WebView.destroy is
		// swallowed.
		super.setWebViewClient(null);
		super.setWebChromeClient(null);
		webViewClient = null;
		webChromeClient = null;
		if (jsBridge != null) {
			jsBridge.destroy();
			jsBridge = null;
		}
		isAlive = false;
		this.removeAllViews();
		try{
			super.destroy();
		} catch (Exception e){}
	}

	public boolean isAlive() {
		return isAlive;
	}

	@Override
	public void callback(String moduleName, String url, byte[] postData,
			int result, String msg) {
		// A null url means the module could not be resolved, so nothing is loaded.
		if (url == null) {
			if(TaoLog.getLogStatus()){TaoLog.w(TAG, "wap module not exist. moduleName=" + moduleName
					+ ";url=" + url + ";msg=" + msg);
			}
			return;
		}
		if (!isAlive) {
			TaoLog.w(TAG, "webview not init. moduleName=" + moduleName
					+ ";url=" + url + ";msg=" + msg);
			return;
		}

		url = addTTID(url);
		// result 1 is success: non-empty postData is posted, otherwise a GET is issued; on any
		// other result the returned url is still loaded with GET. super calls avoid re-entering
		// the waplugin branch of loadUrl.
		if (result == 1) {
			if(TaoLog.getLogStatus()){
				TaoLog.d(TAG, "wap module load success. moduleName=" + moduleName
						+ ";url=" + url + ";msg=" + msg);
			}
			if (postData == null || postData.length == 0) {
				super.loadUrl(url);
			} else {
				super.postUrl(url, postData);
			}
		} else {
			if(TaoLog.getLogStatus()){
				TaoLog.w(TAG, "wap module load fail. moduleName=" + moduleName
						+ ";url=" + url + ";msg=" + msg);
			}
			super.loadUrl(url);
		}
	}

	public WVUIModel getWvUIModel() {
		return wvUIModel;
	}

	/**
	 * <p>
	 * No longer has any effect.
	 * <p>
	 */
	@Deprecated
	public void disableTakeDownloadFeature() {

	}

	/**
	 * <p>
	 * see {@link HybridWebViewClient#enableTakeDownload()}.
	 * <p>
	 */
	public void enableTakeDownload() {
		if (webViewClient instanceof HybridWebViewClient) {
			((HybridWebViewClient)webViewClient).enableTakeDownload();
		}
	}

	/**
	 * Called by HybridWebViewClient with page start, finish and error; data is the failing URL for
	 * errors.
	 */
	public void onMessage(int what, Object data) {
		if (what == NOTIFY_PAGE_START) {
			wvUIModel.showLoadingView();
			wvUIModel.switchNaviBar(1);
		} else if (what == NOTIFY_PAGE_FINISH) {
			wvUIModel.hideLoadingView();
			wvUIModel.resetNaviBar();
			// 小于3秒内重新load页面不隐藏errorPage
			if (onErrorTime != 0
					&& (System.currentTimeMillis() - onErrorTime > 3000)) {
				wvUIModel.hideErrorPage();
			}
		} else if (what == NOTIFY_PAGE_ERROR) {
			String url = this.getUrl();
			// The error page is shown only when the failing URL is the current page URL or there
			// is none yet; the error time is recorded in every case.
			if (url == null || url.equals(data)) {
				wvUIModel.loadErrorPage();
			}
			onErrorTime = System.currentTimeMillis();
			wvUIModel.hideLoadingView();
		}
	}

	/**
	 * Appends ttid only to http/https URLs whose host ends with the suffix below and that have no
	 * ttid parameter, e.g. "...?b=1" becomes "...?b=1&ttid=<value>". Null, other schemes and other
	 * hosts are returned unchanged.
	 */
	private String addTTID(String url) {
		if (url != null) {
			Uri uri = Uri.parse(url);
			String host = uri.getHost();
			String scheme = uri.getScheme();
			if (host != null && host.endsWith("m.taobao.com")) {
				if ("http".equals(scheme) || "https".equals(scheme)) {
					String ttid = uri.getQueryParameter("ttid");
					if (ttid == null) {
						Uri.Builder builder = uri.buildUpon();
						builder.appendQueryParameter("ttid", GlobalConfig.ttid);
						url = builder.toString();
					}
				}
			}
		}
		return url;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_TIME_OUT:
			wvUIModel.hideLoadingView();
			break;
		case NOTIFY_SAVE_IMAGE_SUCCESS:
			Toast.makeText(context, "图片保存到相册成功", Toast.LENGTH_LONG).show();
			break;
		case NOTIFY_SAVE_IMAGE_FAIL:
			Toast.makeText(context, "图片保存到相册失败", Toast.LENGTH_LONG).show();
			break;
		default:
			// Unknown codes return false so the Handler falls back to its own handleMessage.
			return false;
		}
		return true;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onPause() {
		// The bridge is paused on every API level, while WebView.onPause exists only from
		// HONEYCOMB, hence the version check.
		if(jsBridge!=null){
			jsBridge.onPause();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.onPause();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onResume() {
		// Mirrors onPause: the bridge resumes always, WebView.onResume only from HONEYCOMB.
		if(jsBridge!=null){
			jsBridge.onResume();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.onResume();
		}
	}

}
