/*
 * Keeps a registry from names to handler objects. ActionBridge looks handlers up by a URI's host,
 * so bound keys must match that host.
 */
package com.alibaba.mobileim.gingko.plugin.action;

import java.util.HashMap;
import java.util.Map;

public class ActionRuleManager {

	private static ActionRuleManager sManager;
	private Map<String, Object> actionObjMap;
	
	/**
	 * Lazily creates the shared instance; the public constructor still allows separate ones.
	 */
	public static synchronized ActionRuleManager getInstance() {
		if (sManager == null) {
			sManager = new ActionRuleManager();
		} 
		return sManager;
	}

	public ActionRuleManager() {
		actionObjMap = new HashMap<String, Object>();
	}
	
	/**
	 * Same put as bindActionParser; binding a key again replaces the earlier handler.
	 */
	@Deprecated
	public void blindActionParser(String schema, Object obj) {
		actionObjMap.put(schema, obj);
	}
	
	public void bindActionParser(String schema, Object obj) {
		actionObjMap.put(schema, obj);
	}
	
	public void removeActionParser(String schema) {
		actionObjMap.remove(schema);
	}
	
	public Object getActionParser(String schema) {
		Object result = actionObjMap.get(schema);
		return result;
	}

	public class SecurityLevel {
		public static final int DEFAULT = 0;
		public static final int LOW = 1;
		public static final int MEDIUM = 2;
		public static final int HIGH = 3;
		public static final int SEVERE = 4;
	}
	
}
