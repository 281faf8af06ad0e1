/*
 * Forwards page start, finish and error to HybridWebView.onMessage, so it must be attached to a
 * HybridWebView for the casts to hold. Navigation shows a toast and is cancelled when offline,
 * sends mailto: and tel: links to an external activity, and otherwise consults an optional
 * UrlFilter. Resource requests are answered from CacheManager when caching is enabled for the URL,
 * with the last started page URL as referer. The default mode reads getCacheFile; after
 * enableTakeDownload() the wrapper mode reads getWrapFileInfo and falls back to
 * getWrapperCacheFile.
 */
package android.taobao.windvane.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.taobao.windvane.cache.CacheManager;
import android.taobao.windvane.cache.WrapFileInfo;
import android.taobao.windvane.connect.ResDownloader;
import com.alibaba.mobileim.xblink.filter.UrlFilter;
import com.alibaba.mobileim.xblink.jsbridge.WVJsPatch;
import android.taobao.windvane.stat.UserTrackUtil;
import com.alibaba.mobileim.xblink.thread.WVThreadPool;
import android.taobao.windvane.util.NetWork;
import com.alibaba.mobileim.xblink.util.StorageMgr;
import com.alibaba.mobileim.xblink.util.TaoLog;
import android.taobao.windvane.view.SslDialog;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * This is the web view client, it is customized for Hybrid system.
 */
public class HybridWebViewClient extends WebViewClient {
	private static final String TAG = "HybridWebViewClient";
	protected Application context;
	protected UrlFilter filter = null;
	/**
	 * -1 until the first wrapper-cache miss checks storage; 1 when CacheManager uses the SD card
	 * but StorageMgr.checkSDCard() fails, 0 otherwise.
	 */
	private int sdcardChanged = -1;

	private SslDialog sslDialog;

	/**
	 * true selects doubleDownResponse; enableTakeDownload() switches this client to
	 * wrapperResponse for good.
	 */
	private boolean disableTakeDownload = true;

	public HybridWebViewClient(Context context) {
		this.context = (Application) context.getApplicationContext();
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}

	/**
	 * Set in onPageStarted and passed as referer to cache lookups and ResDownloader; null before
	 * the first page starts.
	 */
	private String currentUrl = null;

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (TaoLog.getLogStatus()) {
			TaoLog.v(TAG, "onPageStarted:" + url);
		}

		currentUrl = url;
		((HybridWebView) view).onMessage(HybridWebView.NOTIFY_PAGE_START, null);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (TaoLog.getLogStatus()) {
			TaoLog.v(TAG, "onPageFinished:" + url);
		}
		((HybridWebView) view)
				.onMessage(HybridWebView.NOTIFY_PAGE_FINISH, null);

		// Runs after onMessage, so the loading view is already hidden when the patch runs for this
		// url.
		WVJsPatch.getInstance().execute(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		if (TaoLog.getLogStatus()) {
			TaoLog.v(TAG, "onReceivedError errorCode:" + errorCode + "; description:" + description + "; failingUrl:" + failingUrl);
		}

		((HybridWebView) view).onMessage(HybridWebView.NOTIFY_PAGE_ERROR, failingUrl);

		// Host lookup failures are not reported; other errors are sent as event 21042 with
		// version, description and URL joined by "|" when CacheManager logging is on.
		if (errorCode != WebViewClient.ERROR_HOST_LOOKUP && CacheManager.getInstance().isLogEnabled()) {
			String args = "2.7.0" + "|" + description + "|" + failingUrl;
			UserTrackUtil.commitEvent(21042, 
					String.valueOf(errorCode), null, args);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean result = true;
		if (TaoLog.getLogStatus()) {
			TaoLog.v(TAG, "shouldOverrideUrlLoading:" + url);
		}
		// Returning true while offline cancels the navigation after the toast.
		if (!NetWork.isAvailable(context)) {
			Toast.makeText(context, "加载失败，请检查您的网络", Toast.LENGTH_SHORT).show();
		} else if (url.startsWith("mailto:") || url.startsWith("tel:")) {
			/* handle email and make call request */
			try {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				view.getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				TaoLog.e(TAG, "shouldOverrideUrlLoading: ActivityNotFoundException, url=" + url);
			}
		} else {
			/*
			 * handle http request, if the UrlFilter filtered, return true that indicates
			 * it will not be loaded by WebView.
			 */
			try {
				// A filter's answer is returned directly, so loadTimestamp is not stamped; if
				// doFilter throws, the URL loads normally.
				if (filter != null) {
					return filter.doFilter(url);
				}
			} catch (Exception e) {
				TaoLog.e(TAG, "shouldOverrideUrlLoading: doFilter error, " + e.getMessage());
			}
			
			if(view instanceof HybridWebView){
				((HybridWebView)view).setLoadTimestamp(System.currentTimeMillis());
			}
			// false lets WebView load the URL itself.
			result = false;
		}
		return result;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		if (TaoLog.getLogStatus()) {
			TaoLog.v(TAG, "shouldInterceptRequest: start intercept, " + url);
		}
		WebResourceResponse response;

		// A cache miss (null) falls through to the default; URLs that are not cached but need
		// tracking are also fetched on the thread pool while WebView still loads them.
		if (CacheManager.getInstance().isCacheEnabled(url)) {
			if(disableTakeDownload)
				response = doubleDownResponse(url, currentUrl);
			else
				response = wrapperResponse(url, currentUrl);
			
			if(response!=null) {
				return response;
			}
		} else if (UserTrackUtil.isNeedTrack(url)) {
			WVThreadPool.getInstance().execute(
					new ResDownloader(url, null, null, null, currentUrl));
		}
		response = super.shouldInterceptRequest(view, url);
		return response;
	}

	/********************
	 * Local cache mode.
	 ********************/
	
	/**
	 * Return cache info if url hit the cache.
	 * 
	 * @param url
	 * @param referer
	 * @return if not null ,then url hit the cache.
	 */
	private WebResourceResponse doubleDownResponse(final String url, String referer) {
		WrapFileInfo info = CacheManager.getInstance().getCacheFile(url, referer);
		WebResourceResponse response;
		if (info == null) {
			if (TaoLog.getLogStatus()) {
				TaoLog.d(TAG, "doubleDownResponse file not exist or invalid. url: " + url);
			}
			response = null;
		} else {
			if (TaoLog.getLogStatus()) {
				TaoLog.d(TAG, "doubleDownResponse hit url. url=" + url);
			}
			// The encoding is reported as utf-8 for every cached file.
			response = new WebResourceResponse(info.getMimeType(), "utf-8", info.getFileStream());
		}
		return response;
	}

	/********************
	 * Wrapper cache mode.
	 ********************/
	
	/**
	 * Return cache info if url hit the cache.
	 * 
	 * @param url
	 * @param referer
	 * @return if not null, then url hit the cache.
	 */
	private WebResourceResponse wrapperResponse(String url, String referer) {
		WebResourceResponse response = null;
		WrapFileInfo info = CacheManager.getInstance().getWrapFileInfo(url, referer);
		if (info == null) {
			if (TaoLog.getLogStatus()) {
				TaoLog.d(TAG, "wrapperResponse file not exist or invalid. url: " + url);
			}
			// Storage is checked only on the first miss; once it fails, every later miss returns
			// null without trying the fallback.
			if (sdcardChanged == -1) {
				if(CacheManager.getInstance().isSDCard() && !StorageMgr.checkSDCard()) {
					sdcardChanged = 1;
					return response;
				} else {
					sdcardChanged = 0;
				}
			} else if (sdcardChanged == 1) {
				return response;
			}

			// Fall back to the wrapper cache file of the url.
			info = CacheManager.getInstance().getWrapperCacheFile(url, referer);
			String mime = info.getMimeType();
			// A response is built only when the fallback file has a MIME type.
			if (!TextUtils.isEmpty(mime)) {
				response = new WebResourceResponse(mime, "utf-8", info.getFileStream());
			}
		} else {
			if (TaoLog.getLogStatus()) {
				TaoLog.d(TAG, "wrapperResponse hit url. url=" + url);
			}
			response = new WebResourceResponse(info.getMimeType(), "utf-8", info.getFileStream());
		}
		return response;
	}

	@Override
	public void onReceivedSslError(final WebView view,
			final SslErrorHandler handler, SslError error) {
		TaoLog.w(TAG, "onReceivedSslError");
		// A dialog needs an Activity context; otherwise the default WebViewClient handling
		// applies.
		if (view.getRootView().getContext() instanceof Activity) {

			Activity activity = (Activity) view.getRootView().getContext();

			final SslDialog currentDialog = new SslDialog(activity, "警告", "您访问的网址的安全证书不受信任", handler, view.getUrl());
			sslDialog = currentDialog;
			// Listeners capture currentDialog, so each acts on its own dialog even after sslDialog
			// is replaced by a later error.
			sslDialog.setPositiveButton(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					currentDialog.cancel();
					dialog.dismiss();
				}
			});
			sslDialog.setNegativeButton(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					currentDialog.cancel();
					dialog.dismiss();
				}
			});

			sslDialog.show();
		} else {
			super.onReceivedSslError(view, handler, error);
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
		this.filter = filter;
	}

	/**
	 * Serve cached resources through the wrapper cache.
	 */
	public void enableTakeDownload() {
		// Nothing sets the flag back to true.
		disableTakeDownload = false;
	}
}
