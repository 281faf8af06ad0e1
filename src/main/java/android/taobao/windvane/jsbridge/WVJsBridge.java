package android.taobao.windvane.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.taobao.windvane.jsbridge.api.WVApiManager;
import android.taobao.windvane.webview.HybridWebView;

import com.alibaba.mobileim.xblink.util.TaoLog;

import java.lang.reflect.Method;

/**
 * Carries pages' calls to native JS objects: a page's window.WindVane prompts
 * "hybrid://(object):(token)/(method)?(JSON params)", and the object of that name (an API plugin
 * of WVApiManager, or one added with addJsObject) runs its method marked WindVaneInterface. The
 * answer goes back under the token; a call that finds no object or method fails with
 * "HY_NO_HANDLER".
 */
public class WVJsBridge {

	private static final String TAG = "WVJsBridge";
	public static final String SCHEME = "hybrid://";

	private final WVApiManager apiManager;

	public WVJsBridge(Context context) {
		apiManager = new WVApiManager(context);
	}

	public void addJsObject(String name, Object object) {
		apiManager.addJsObjectToMap(name, object);
	}

	/**
	 * Runs a prompted call; false when message is no bridge call.
	 */
	public boolean callMethod(HybridWebView webView, String message) {
		if (message == null || !message.startsWith(SCHEME)) {
			return false;
		}
		String call = message.substring(SCHEME.length());
		int colon = call.indexOf(':');
		int slash = call.indexOf('/');
		if (colon <= 0 || slash < colon) {
			return false;
		}
		String objectName = call.substring(0, colon);
		String token = call.substring(colon + 1, slash);
		String rest = call.substring(slash + 1);
		int q = rest.indexOf('?');
		String methodName = q < 0 ? rest : rest.substring(0, q);
		String params = q < 0 ? "{}" : Uri.decode(rest.substring(q + 1));
		WVCallBackContext context = new WVCallBackContext(webView, token);
		Object object = apiManager.getJsObjectFromMap(objectName);
		if (object != null) {
			try {
				Method method = object.getClass().getMethod(methodName, WVCallBackContext.class, String.class);
				if (method.isAnnotationPresent(WindVaneInterface.class)) {
					method.invoke(object, context, params);
					return true;
				}
			} catch (Exception e) {
				TaoLog.w(TAG, "callMethod " + objectName + "." + methodName + ": " + e);
			}
		}
		context.error("{\"ret\":\"HY_NO_HANDLER\"}");
		return true;
	}

	public void onPause() {
		apiManager.pause();
	}

	public void onResume() {
		apiManager.resume();
	}

	public void destroy() {
		apiManager.destroy();
	}
}
