package com.alibaba.mobileim.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.regex.Pattern;

/**
 * The web sites that message links may open directly, kept in the settings as a list of hosts.
 * Its pattern has six groups: the whole link, the scheme, the host, a label before the trusted
 * name, the trusted name and the path.
 */
public class TrustWebListMgr {
	private static final String PREFS = "trust_web_list";
	private static final String KEY_HOSTS = "hosts";
	private static TrustWebListMgr instance;

	private final Context context;
	private Pattern pattern;

	private TrustWebListMgr(Context context) {
		this.context = context.getApplicationContext();
		load();
	}

	public static synchronized void init(Context context) {
		if (instance == null) {
			instance = new TrustWebListMgr(context);
		}
	}

	public static synchronized TrustWebListMgr getInstance(Context context) {
		init(context);
		return instance;
	}

	/** reads the list again */
	public static synchronized void refresh() {
		if (instance != null) {
			instance.load();
		}
	}

	/** null while no site is trusted */
	public Pattern getPattern() {
		return pattern;
	}

	private void load() {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String hosts = prefs.getString(KEY_HOSTS, "").trim();
		if (hosts.length() == 0) {
			pattern = null;
			return;
		}
		StringBuilder alternatives = new StringBuilder();
		for (String host : hosts.split("[,\\s]+")) {
			if (alternatives.length() > 0) {
				alternatives.append('|');
			}
			alternatives.append(Pattern.quote(host));
		}
		pattern = Pattern.compile("((https?://)?(([\\w\\-]+\\.)*(" + alternatives + "))(?::\\d+)?(/[\\w\\-.,@?^=%&:/~+#]*)?)",
				Pattern.CASE_INSENSITIVE);
	}
}
