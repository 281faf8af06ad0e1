/*
 * Vibrates the phone for a page, at LOW security level.
 */
package android.taobao.windvane.jsbridge.api;

import android.content.Context;
import android.os.Vibrator;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WindVaneInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets pages vibrate the phone: {"duration":(ms, 350 when not given)}.
 */
public class WVMotion extends WVApiPlugin {

	private final Context context;

	public WVMotion(Context context) {
		super(WVApiManager.SecurityLevel.LOW);
		this.context = context;
	}

	@WindVaneInterface
	public void vibrate(WVCallBackContext callback, String params) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// A missing vibrator service, or isAlive being false, answers HY_FAILED before anything
		// vibrates.
		if (vibrator == null || !isAlive) {
			callback.error("{\"ret\":\"HY_FAILED\"}");
			return;
		}
		long duration = 350;
		try {
			// When params are not JSON, or have no "duration", the length stays 350 ms.
			duration = new JSONObject(params).optLong("duration", duration);
		} catch (JSONException e) {
			// no params: the default length
		}
		vibrator.vibrate(duration);
		callback.success("{\"ret\":\"HY_SUCCESS\"}");
	}
}
