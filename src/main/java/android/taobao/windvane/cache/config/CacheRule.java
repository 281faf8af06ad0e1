package android.taobao.windvane.cache.config;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The cache rules that the server gives: {"domain":"(trusted hosts pattern)","log":true,
 * "lock":false,"urlcache":{"(key)":{"cp":0|1,"v":"(version)"}}}. cp 0 makes the key a pattern of
 * whole URLs, 1 a URL prefix (and the exact URL whose version is v).
 */
public class CacheRule {

	public static class RuleData {
		public int cp;
		public String v;
	}

	private final Map<String, RuleData> urlcache;
	private final String domain;
	private final boolean log;
	private final boolean lock;

	public CacheRule(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		domain = object.optString("domain", null);
		log = object.optBoolean("log", true);
		lock = object.optBoolean("lock", false);
		JSONObject rules = object.optJSONObject("urlcache");
		if (rules == null) {
			urlcache = null;
		} else {
			urlcache = new HashMap<String, RuleData>();
			Iterator<String> keys = rules.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				JSONObject rule = rules.getJSONObject(key);
				RuleData data = new RuleData();
				data.cp = rule.optInt("cp");
				data.v = rule.optString("v");
				urlcache.put(key, data);
			}
		}
	}

	public Map<String, RuleData> getUrlcache() {
		return urlcache;
	}

	public String getDomain() {
		return domain;
	}

	public boolean isLog() {
		return log;
	}

	/**
	 * A locked rule set turns the online cache off.
	 */
	public boolean isLock() {
		return lock;
	}
}
