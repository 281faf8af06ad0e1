/*
 * Lazily created singleton that keeps one process-wide list of HybridWebViewClientFilter objects.
 * The list is static and is built as a SimplePriorityList with the argument 5. Register and remove
 * delegate to that list.
 */
package com.alibaba.mobileim.xblink.webview;

import com.alibaba.mobileim.xblink.util.SimplePriorityList;

import java.util.List;

public class XBlinkFilterManager {
	private static List<HybridWebViewClientFilter> filterList = new SimplePriorityList<HybridWebViewClientFilter>(5);

	private static XBlinkFilterManager instance = null;

	private XBlinkFilterManager() {

	}

	public static synchronized XBlinkFilterManager getInstance() {
		if (instance == null) {
			instance = new XBlinkFilterManager();
		}
		return instance;
	}

	/**
	 * 注册拦截器
	 * 
	 * @param filter
	 * @return 是否成功
	 */
	public boolean registerFilter(HybridWebViewClientFilter filter) {
		return filterList.add(filter);
	}

	/**
	 * 销毁拦截器
	 * 
	 * @param filter
	 */
	public boolean removeFilter(HybridWebViewClientFilter filter) {
		return filterList.remove(filter);
	}

	/**
	 * 拦截器列表
	 */
	public List<HybridWebViewClientFilter> getFilterList() {
		// Returns the backing list itself, so changes made through it affect the registered
		// filters.
		return filterList;
	}
}
