/*
 * Lets the host app supply login state and drive the login flow, with two notification codes for
 * login failure and success.
 */
package android.taobao.windvane;

import android.os.Handler;

import java.util.Map;

/**
 * Adapter，当js里调用登录方法时，由这个接口来获取用户的登录信息和控制用户的登录流程。
 * 
 *
 */

public interface WVIAdapter {
	/**
	 * 通知登录失败
	 */
	public static final int NOTIFY_FAIL = 0x00;
	
	/**
	 * 通知登录成功
	 */
	public static final int NOTIFY_SUCCESS = 0x01;
	
	public long getTimestamp();
	
	public void autoLogin(Handler handler);
	
	public Map<String, String> getLoginInfo(Handler handler);
}
