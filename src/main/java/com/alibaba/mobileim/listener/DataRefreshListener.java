package com.alibaba.mobileim.listener;

/**
 * 数据刷新监听器
 *
 */
public interface DataRefreshListener {

	// 刷新联系人
	public static final int REFRESH_CONTACTS = 0;

	// 刷新分组
	public static final int REFRESH_GROUPS = 1;

	// 刷新消息
	public static final int REFRESH_MESSAGES = 2;

	// 刷新所有信息
	public static final int REFRESH_ALL = 3;

	/**
	 * 刷新数据
	 */
	public void onDataRefresh();
}
