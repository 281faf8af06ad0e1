/*
 * Maps a waplugin URL to a real page URL off the main thread and reports the answer on the main
 * thread. Each module's base URL is fetched from the gateway the first time. It is then kept in a
 * static map shared by all instances, so later lookups of that module need no request.
 */
package android.taobao.windvane.module;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.taobao.windvane.connect.ConnResult;
import android.taobao.windvane.connect.HttpConnector;
import android.taobao.windvane.connect.mtop.ApiUrlManager;

import com.alibaba.mobileim.xblink.connect.api.ApiResponse;
import com.alibaba.mobileim.xblink.thread.WVThreadPool;

import java.util.HashMap;
import java.util.Map;

/**
 * Resolves "waplugin://(module)/(path)?(query)" pages: the module's base URL comes from the
 * gateway's waplugin config ({"url":"(base)"}), once per module, and the page is (base)/(path).
 */
public class WapModule {

	/**
	 * Only successful lookups are stored, so a module whose lookup failed is fetched again next
	 * time.
	 */
	private static final Map<String, String> baseUrls = new HashMap<String, String>();

	private final Handler handler = new Handler(Looper.getMainLooper());

	public WapModule(Context context) {
	}

	public void getRealUrl(final String url, final WapModuleListener listener) {
		final Uri uri = Uri.parse(url);
		final String module = uri.getHost();
		WVThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String base = baseUrl(module);
				// Result 1 means a page URL was built; any failure, a network failure included,
				// gives 0 and a null URL.
				final int result = base == null ? 0 : 1;
				final String realUrl;
				if (base == null) {
					realUrl = null;
				} else {
					String path = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
					String query = uri.getEncodedQuery();
					realUrl = base + path + (query == null ? "" : "?" + query);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.callback(module, realUrl, null, result, result == 1 ? "success" : "module not found");
					}
				});
			}
		});
	}

	private static String baseUrl(String module) {
		if (module == null) {
			return null;
		}
		synchronized (baseUrls) {
			if (baseUrls.containsKey(module)) {
				return baseUrls.get(module);
			}
		}
		ConnResult result = new HttpConnector().syncConnect(ApiUrlManager.getWapModuleConfigUrl(module));
		if (!result.isSuccess()) {
			return null;
		}
		ApiResponse response = new ApiResponse().parseResult(new String(result.getByteData()));
		String base = response.success && response.data != null ? response.data.optString("url", null) : null;
		if (base != null) {
			// The trailing slash is dropped because the encoded path already starts with one.
			if (base.endsWith("/")) {
				base = base.substring(0, base.length() - 1);
			}
			synchronized (baseUrls) {
				baseUrls.put(module, base);
			}
		}
		return base;
	}
}
