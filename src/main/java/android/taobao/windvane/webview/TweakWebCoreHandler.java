package android.taobao.windvane.webview;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.alibaba.mobileim.xblink.util.TaoLog;

import java.lang.reflect.Field;

/**
 * On Android 4.0 to 4.2 the web core thread's handler dies on some messages; this wraps it once,
 * so that an exception in one message is logged instead of ending the thread. Other versions are
 * left alone.
 */
class TweakWebCoreHandler {

	private static final String TAG = "TweakWebCoreHandler";
	private static boolean tweaked = false;

	static synchronized void tryTweakWebCoreHandler() {
		if (tweaked || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH
				|| Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return;
		}
		tweaked = true;
		try {
			Field field = Class.forName("android.webkit.WebViewCore").getDeclaredField("sWebCoreHandler");
			field.setAccessible(true);
			final Handler handler = (Handler) field.get(null);
			if (handler != null) {
				field.set(null, new Handler(handler.getLooper()) {
					@Override
					public void handleMessage(Message msg) {
						try {
							handler.handleMessage(msg);
						} catch (Throwable e) {
							TaoLog.e(TAG, "web core message " + msg.what + " failed: " + e);
						}
					}
				});
			}
		} catch (Throwable e) {
			TaoLog.w(TAG, "tryTweakWebCoreHandler: " + e);
		}
	}
}
