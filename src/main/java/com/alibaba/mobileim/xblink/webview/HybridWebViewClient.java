/*
 * Drives the hybrid WebView's page lifecycle: it marks when a load starts and finishes, reports
 * timing and errors, routes special URL schemes, and serves sub-resource requests from the local
 * cache instead of the network. onPageStarted resets the per-page state (start time, first-finish
 * flag, appcache flag and currentUrl), and shouldInterceptRequest and onPageFinished read that
 * state later. These callbacks therefore rely on the WebView calling start before the intercepts
 * and finish for that page. Each request goes first through the registered interceptor filters and
 * then through the cache. The enableTakeDownload flag chooses between a synchronous fetch and a
 * background download.
 */
package com.alibaba.mobileim.xblink.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.xblink.cache.CacheManager;
import com.alibaba.mobileim.xblink.cache.WrapFileInfo;
import com.alibaba.mobileim.xblink.config.WVServerConfig;
import com.alibaba.mobileim.xblink.debug.DebugConstants;
import com.alibaba.mobileim.xblink.debug.DebugToolsHelper;
import com.alibaba.mobileim.xblink.filter.UrlFilter;
import com.alibaba.mobileim.xblink.jsbridge.WVJsPatch;
import com.alibaba.mobileim.xblink.util.StorageMgr;
import com.alibaba.mobileim.xblink.util.TaoLog;
import com.alibaba.mobileim.xblink.util.WVUrlUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.util.HashMap;

public class HybridWebViewClient extends WebViewClient {

	private static final String TAG = "HybridWebViewClient";

	protected Context mContext;
	protected UrlFilter filter = null;
	private boolean sdcardChanged = false;//缓存在sd卡上但sd卡当前不可用
	private boolean enableTakeDownload = true;//true时委托一方同步获取资源，否则在后台下载
	/**
	 * Set when a request for a .manifest file is intercepted during the current page;
	 * onPageFinished then drops that page's cache entry.
	 */
	private boolean isAppcacheEnabled = false;
	protected String currentUrl = null;
	/**
	 * mStartPageTime and mIsFirst work as a pair, so the load-time report in onPageFinished fires
	 * once per onPageStarted even if finish is called several times.
	 */
	private long mStartPageTime;
    private boolean mIsFirst;
	/**
	 * 页面加载出错时的回调
	 */
	private WebViewErrorListener mWebViewErrorListener;
	public HybridWebViewClient(Context context) {
		mContext = context;
		boolean isSDCard = CacheManager.getInstance().isSDCard();
		// This is checked only once, at construction, so later mounts or removals are not seen.
		// When true, wrapperResponse skips the synchronous fetch of expired non-HTML resources.
		sdcardChanged = isSDCard && !StorageMgr.checkSDCard();//sd卡变化
	}

	public UrlFilter getUrlFilter() {
		return this.filter;
	}
	
	public void setUrlFilter(UrlFilter filter) {
		this.filter = filter;
	}

	public void enableTakeDownload(boolean isEnable){
		enableTakeDownload = isEnable;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (TaoLog.getLogStatus()) {
			TaoLog.v(TAG, "Page start: " + url);
		}
        mStartPageTime = SystemClock.elapsedRealtime();
        mIsFirst = true;
		// Reset for each page so that appcache detection in shouldInterceptRequest starts fresh.
		isAppcacheEnabled = false;
		currentUrl = url; //记录当前的url
		((XBHybridWebView) view).onMessage(400, null);
        DebugToolsHelper.sendStatusMsg(mContext,url,DebugConstants.PageStatusEnum.START.getValue(),"",0);
		DebugToolsHelper.sendStatusMsg(mContext,url,DebugConstants.PageStatusEnum.LOADING.getValue(),"",0);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (TaoLog.getLogStatus()) {
			TaoLog.v(TAG, "Page finish: " + url);
		}
		((XBHybridWebView) view).onMessage(401, null);
		WVJsPatch.getInstance().execute(view, url);
		// A page found to use appcache has its cache entry removed, keyed by the URL recorded in
		// onPageStarted rather than by the finishing url.
		if (isAppcacheEnabled) {
			CacheManager.getInstance().removeCache(currentUrl);
		}
        DebugToolsHelper.sendStatusMsg(mContext,url,DebugConstants.PageStatusEnum.FINISH.getValue(),"",0);
		DebugToolsHelper.sendCacheMsg(mContext);
 //页面开始加载后首次完成时上报加载耗时
        if(mIsFirst){
            mIsFirst = false;
            // The duration is in milliseconds since onPageStarted and uses elapsedRealtime, so
            // clock changes don't skew it; for example, a start at 10000 and a finish at 10850
            // report "850".
            UTWrapper.commitTBSEvent(65129, "Page_H5 ", 1.0, null, "1", String.valueOf(SystemClock.elapsedRealtime()-mStartPageTime), null, IMChannel.getAppId() == 1);
        }
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if (TaoLog.getLogStatus()) {
			TaoLog.v(TAG, "Receive error, code: " + errorCode + "; desc: " + description + "; url: " + failingUrl);
		}
		
			HashMap<String,String> dimensions = new HashMap<String, String>();
			dimensions.put("failingUrl",failingUrl);
			dimensions.put("errorCode",String.valueOf(errorCode));
			dimensions.put("description",description);
			// Every error is reported with its failing URL, code and description, before any check
			// on which URL failed.
			UTWrapper.commitTBSEvent(65129, "Page_H5", 1.0, null, "0", "0", dimensions, IMChannel.isWxAppId());
			String url = view.getUrl();

			// Only an error for the page's own URL, or one that arrives while the view has no URL
			// yet, is forwarded to the view; sub-resource failures are only logged and reported.
			if (url == null || url.equals(failingUrl)) {
				((XBHybridWebView) view).onMessage(402, failingUrl);
			}
			if(errorCode!= WebViewClient.ERROR_HOST_LOOKUP && WVServerConfig.LOG){
				String log = "4.5.1|"+description+"|"+failingUrl;
			}
            DebugToolsHelper.sendStatusMsg(mContext,failingUrl,DebugConstants.PageStatusEnum.ERROE.getValue(),errorCode+"|"+description,0);
			// The listener fires for every error, including the sub-resource errors that the check
			// above does not forward.
			if(mWebViewErrorListener != null){
				mWebViewErrorListener.onReceivedError();
			}
	}
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (TaoLog.getLogStatus()) {
			TaoLog.v(TAG, "shouldOverrideUrlLoading: "+url);
		}
		// mailto: and tel: links are handed to the system through ACTION_VIEW, with NEW_TASK
		// because mContext need not be an Activity. The WebView never loads them, even when no app
		// handles the intent.
		if (url.startsWith("mailto:") || url.startsWith("tel:")) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				TaoLog.e(TAG, "shouldOverrideUrlLoading: ActivityNotFoundException, url=" + url);
			}
			return true;
		} else {
			try {
				// When a filter is set, its result alone decides and the checks below are skipped;
				// if it throws, handling falls through as if no filter were set.
				if (null != filter) {
					return filter.doFilter(url);
				}
			} catch (Exception e) {
				TaoLog.e(TAG, "shouldOverrideUrlLoading: doFilter error, " + e.getMessage());
			}
			// Links with this prefix are consumed without loading anything.
			if (url != null && url.startsWith("intent://go/ju")) {
				return true;
			}
			// Records when the WebView itself is about to load the URL, since returning false lets
			// the navigation proceed.
			if (view instanceof XBHybridWebView) {
				((XBHybridWebView) view).setLoadTimestamp(System.currentTimeMillis());
			}
			return false;
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		if (TaoLog.getLogStatus()) {
			TaoLog.v(TAG, "Intercept Request start, "+url);
		}
		WrapFileInfo wrapFileInfo = null;
		// A URL carrying this parameter bypasses the interceptor filters, appcache detection and
		// the local cache.
		if(url != null && url.contains("disableCache=true")){//URL要求不使用缓存
		    return super.shouldInterceptRequest(view, url);
		}

		if (view instanceof XBHybridWebView) {
            // Registered filters are asked in list order, and the first non-null response is
            // served at once.
            for(HybridWebViewClientFilter filter : XBlinkFilterManager.getInstance().getFilterList()){
                WebResourceResponse response = filter.shouldInterceptRequest((XBHybridWebView) view, url);
                if(response != null){
                    return response;
                }
            }
        }

		//请求manifest文件时标记当前页面使用了appcache
		if (!isAppcacheEnabled) {
			if (url.endsWith(".manifest")) {
				isAppcacheEnabled = true;
			}
		}
        // These locals shadow the field: cache eligibility is checked against the view's own
        // current URL and appkey, while the download helpers get the field set in onPageStarted.
        // For a plain WebView both locals stay empty strings.
        String currentUrl = "";
		String appkey = "";
        if (view instanceof XBHybridWebView) {
			XBHybridWebView hybridWebView = (XBHybridWebView)view;
			currentUrl = hybridWebView.getCurrentUrl();
			appkey = hybridWebView.getAppkey();
		}

		if (CacheManager.getInstance().isAppCacheEnabled(appkey, currentUrl, url)
				|| CacheManager.getInstance().isCacheEnabled(currentUrl, url)) {
			// When true, wrapperResponse may block to fetch an expired non-HTML resource; when
			// false, doubleDownResponse serves only fresh hits and refreshes the rest in the
			// background.
			if (enableTakeDownload) {//委托一方下载
				wrapFileInfo = wrapperResponse(view, url, this.currentUrl);
			} else {
				wrapFileInfo = doubleDownResponse(url, this.currentUrl);
			}
			// A null result means the WebView loads the URL itself.
			if (wrapFileInfo != null) {
				return new WebResourceResponse(wrapFileInfo.mimeType,
						wrapFileInfo.encoding, wrapFileInfo.inputStream);
			}
		}

		return super.shouldInterceptRequest(view, url);
	}

	/**
	 * 自己下载缓存
	 * @param url
	 * @param currentUrl
	 * @return 命中且未过期的缓存，否则为null
	 */
	private WrapFileInfo doubleDownResponse(String url,String currentUrl){
		WrapFileInfo wrapFileInfo = CacheManager.getInstance().getFromCache(url);
		if (wrapFileInfo == null || wrapFileInfo.isExpired()) {//若缓存的数据已经过期
			if (TaoLog.getLogStatus()) {
				TaoLog.d(TAG, "Double download cache not exist or expired. url: "+url);
			}
			// The stale entry, which may be null, is passed along with the download, but this
			// request still goes to the network because null is returned.
			CacheManager.getInstance().downloadResource(url, wrapFileInfo, currentUrl);
			// 这里置为null，由WebView自行加载
			wrapFileInfo = null;
		} else {
			if (TaoLog.getLogStatus()) {
				TaoLog.d(TAG, "Double download hit url. url: "+url);
			}
		}
		return wrapFileInfo;
	}
	/**
	 * 委托一方获取缓存：html在后台更新，其他资源缓存失效时同步获取
	 * @param view
	 * @param url
	 * @param currentUrl
	 * @return
	 */
	private WrapFileInfo wrapperResponse(WebView view, String url, String currentUrl){
		WrapFileInfo wrapFileInfo = null;
		wrapFileInfo = CacheManager.getInstance().getFromCache(url);//本地有资源则获取本地
		// HTML is never fetched synchronously: a missing or expired page starts a background
		// download and returns null, so the WebView loads it over the network.
		if (WVUrlUtil.isHtml(url)) { // html,update in background
			if (wrapFileInfo == null || wrapFileInfo.isExpired()) {
				if (TaoLog.getLogStatus()) {
					TaoLog.d(TAG, "Wrap response is html, check and update in background. url: "+url);
				}
				CacheManager.getInstance().downloadResource(url, wrapFileInfo, currentUrl);
			} else {
				if (wrapFileInfo != null) {
					if (TaoLog.getLogStatus()) {
						TaoLog.d(TAG, "Wrap response is html, hit cache. url: "+url);
					}
					return wrapFileInfo;
				}
			}
		} else {
			if (wrapFileInfo == null || wrapFileInfo.isExpired()) {
				if (TaoLog.getLogStatus()) {
					TaoLog.d(TAG, "Wrap response cache not exist or expired, sync from network. url: "+url);
				}

				// While the cache's SD card is unavailable, no synchronous fetch is tried and the
				// WebView loads the resource itself.
				if (sdcardChanged) {
					return null;
				}

				// Blocks this request thread on the fetch, using the view's handler, so the view
				// must be an XBHybridWebView here. An empty mimeType in the result counts as a
				// failed fetch and falls through to null.
				wrapFileInfo = CacheManager.getInstance().syncGetFromCache(url, wrapFileInfo, currentUrl, ((XBHybridWebView) view)
					.getWVHandler());
				if (!TextUtils.isEmpty(wrapFileInfo.mimeType)) {
					return wrapFileInfo;
				}
			} else {
				if (TaoLog.getLogStatus()) {
					TaoLog.d(TAG, "Wrap response hit cache. url: "+url);
				}
				return wrapFileInfo;
			}
		}
		return null;
	}

	@Override
	public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
		if (TaoLog.getLogStatus()) {
			if (error != null) {
				TaoLog.w(TAG, "Receive ssl error: " + error.getPrimaryError());
			}
		}
		// A dialog needs an Activity context; otherwise the platform default handling applies.
		if (mContext instanceof Activity) {
			WxAlertDialog.Builder builder = new WxAlertDialog.Builder(mContext);

			builder.setTitle("警告");
			builder.setMessage("您访问的网址安全证书不受信任");
			// OK, Cancel and dismissing the dialog all do the same thing: cancel the load, close
			// the dialog and notify the view, so the page never proceeds past the certificate
			// error.
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (handler != null) {
						handler.cancel();
					}
					dialog.dismiss();
					((XBHybridWebView) view).onMessage(402, null);
				}
			});
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (handler != null) {
						handler.cancel();
					}
					dialog.dismiss();
					((XBHybridWebView) view).onMessage(402, null);
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (handler != null) {
						handler.cancel();
					}
					dialog.dismiss();
					((XBHybridWebView) view).onMessage(402, null);
				}
			});
			builder.create();
			builder.show();
		} else {
			super.onReceivedSslError(view, handler, error);
		}
	}
	
	public void setWebViewErrorListener(WebViewErrorListener listener){
		mWebViewErrorListener = listener;
	}
	
	/**
	 * Fired from onReceivedError for every load error; it takes no arguments, so a listener cannot
	 * tell which URL failed.
	 */
	public interface WebViewErrorListener{
		void onReceivedError();
	}
}
