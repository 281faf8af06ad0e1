/*
 * Stores installed web apps in a private preferences file named WVAppStorage, one string per app.
 * The key is the app's host and the value is a JSON object with seqId, name, version, osv,
 * downloadurl and time. getAllApp rebuilds AppContainer objects from these strings, and putApp and
 * removeApp add, replace or drop one host's entry.
 */
package android.taobao.windvane.app;

import android.app.Application;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the installed web apps in the app's preferences, one JSON entry per host.
 */
public class AppStorage {

	private static final String SP_NAME = "WVAppStorage";

	private final Application context;
	private final SharedPreferences sp;

	public AppStorage(Application context) {
		this.context = context;
		this.sp = context.getSharedPreferences(SP_NAME, Application.MODE_PRIVATE);
	}

	public Map<String, AppContainer> getAllApp() {
		Map<String, AppContainer> apps = new HashMap<String, AppContainer>();
		// Each entry's value goes through String.valueOf, so a value that is not a JSON object
		// throws JSONException and is skipped. Missing keys become 0 or "" through optInt and
		// optString.
		for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
			try {
				JSONObject json = new JSONObject(String.valueOf(entry.getValue()));
				AppContainer app = new AppContainer(context);
				app.setSeqId(json.optInt("seqId"));
				app.setName(json.optString("name"));
				app.setVersion(json.optString("version"));
				// The host is not stored in the JSON; it is the preference key itself.
				app.setHost(entry.getKey());
				app.setOsv(json.optString("osv"));
				app.setDownloadUrl(json.optString("downloadurl"));
				app.setTime(json.optString("time"));
				apps.put(entry.getKey(), app);
			} catch (JSONException e) {
				// a broken entry is skipped
			}
		}
		return apps;
	}

	public void putApp(AppContainer app) {
		JSONObject json = new JSONObject();
		try {
			json.put("seqId", app.getSeqId());
			json.put("name", app.getName());
			json.put("version", app.getVersion());
			json.put("osv", app.getOsv());
			json.put("downloadurl", app.getDownloadUrl());
			json.put("time", app.getTime());
		} catch (JSONException e) {
			// the keys are valid
		}
		// Writing under the same host replaces that app's entry. apply() saves to disk in the
		// background.
		sp.edit().putString(app.getHost(), json.toString()).apply();
	}

	public void removeApp(String host) {
		sp.edit().remove(host).apply();
	}
}
