/*
 * Gives set-up tasks a string-keyed option map, filled with chained setup calls and read with
 * getOption. Both calls lock the map, so different threads can use them.
 */
package com.uc.webview.export.internal.setup;

import java.util.HashMap;
import java.util.Map;

/**
 * A set-up task with named options.
 */
public abstract class ConfigurableTask extends UCAsyncTask {

	private final Map<String, Object> options = new HashMap<String, Object>();

	public ConfigurableTask() {
		super(0);
	}

	public ConfigurableTask setup(String key, Object value) {
		synchronized (options) {
			options.put(key, value);
		}
		return this;
	}

	public Object getOption(String key) {
		synchronized (options) {
			return options.get(key);
		}
	}
}
