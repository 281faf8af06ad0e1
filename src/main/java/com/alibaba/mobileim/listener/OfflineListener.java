/*
 * Callbacks for the different ways a session goes offline or is logged out.
 */
package com.alibaba.mobileim.listener;

public interface OfflineListener {
	/**
	 * 当被其他终端挤下线时触发。
	 */
	public void onOffline();
	
	/**
	 * 由于登录超时等操作导致掉线时，需要尝试重新登录。 重新登录后，需要重新刷新数据。
	 */
	public void onOfflineReset();
	
	
	public void onOfflineTimeout();
	
	public void onOfflineLogout();
	
}
