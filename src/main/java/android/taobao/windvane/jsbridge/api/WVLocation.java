/*
 * Answers a page with the newest last-known fix among the enabled providers. It does not request a
 * new fix.
 */
package android.taobao.windvane.jsbridge.api;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WindVaneInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gives pages the phone's last known location: {"coords":{"latitude","longitude","accuracy"}}.
 */
public class WVLocation extends WVApiPlugin {

	private final Context context;

	public WVLocation(Context context) {
		super(WVApiManager.SecurityLevel.MEDIUM);
		this.context = context;
	}

	@WindVaneInterface
	public void getLocation(WVCallBackContext callback, String params) {
		Location location = null;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// getProviders(true) lists only enabled providers. The newest fix wins: gps at time
			// 1000 and network at time 2000 gives network. On equal times the first provider
			// stays.
			for (String provider : lm.getProviders(true)) {
				Location last = lm.getLastKnownLocation(provider);
				if (last != null && (location == null || last.getTime() > location.getTime())) {
					location = last;
				}
			}
		} catch (SecurityException e) {
			location = null;
		}
		if (location == null) {
			callback.error("{\"ret\":\"HY_FAILED\"}");
			return;
		}
		try {
			JSONObject coords = new JSONObject().put("latitude", location.getLatitude())
					.put("longitude", location.getLongitude()).put("accuracy", location.getAccuracy());
			callback.success(new JSONObject().put("ret", "HY_SUCCESS").put("coords", coords).toString());
		} catch (JSONException e) {
			callback.error("{\"ret\":\"HY_FAILED\"}");
		}
	}
}
