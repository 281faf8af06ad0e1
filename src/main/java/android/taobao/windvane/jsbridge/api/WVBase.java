package android.taobao.windvane.jsbridge.api;

import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WindVaneInterface;

/**
 * Tells a page that it runs in the hybrid container, and which one.
 */
public class WVBase extends WVApiPlugin {

	public WVBase() {
		super(WVApiManager.SecurityLevel.DEFAULT);
	}

	@WindVaneInterface
	public void isWindVaneSDK(WVCallBackContext context, String params) {
		context.success("{\"ret\":\"HY_SUCCESS\",\"os\":\"android\",\"version\":\"2.7.0\"}");
	}
}
