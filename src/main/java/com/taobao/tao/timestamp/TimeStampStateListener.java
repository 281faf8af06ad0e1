package com.taobao.tao.timestamp;

/**
 * Hears each pull of the server's time: its start, and its end with the state it left
 * (TimeStampManager.TIME_FLAG_LOADED or TIME_FLAG_ERROR).
 */
public interface TimeStampStateListener {
	void onStart();

	void onReceived(int timeFlag);
}
