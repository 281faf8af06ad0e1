/*
 * Declares login callbacks that take a Handler, with 1 and 0 as the success and failure codes.
 */
package com.alibaba.mobileim.xblink.extra;

import android.os.Handler;

import java.util.Map;

public interface WVIAdapter {

	public static final int NOTIFY_SUCCESS = 1;

	public static final int NOTIFY_FAIL = 0;



	public void login(Handler handler);

	public Map<String, String> getLoginInfo(Handler handler);

	public long getTimestamp();

}
