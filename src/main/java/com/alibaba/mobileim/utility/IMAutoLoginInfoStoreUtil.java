/*
 * Persists auto-login data: user id, tokens (global or per login id), appkey, password type,
 * logout flag, account type and app id. User id and tokens use two backends with opposite
 * priority. The user id goes to IMPrefsTools first and to WXSecurityStoreWrapper only when the
 * preference write reports failure. Tokens go to WXSecurityStoreWrapper first, with preferences as
 * the fallback. Each getter reads its primary store first and falls back when the value is empty.
 * All other values live only in preferences under the fixed keys below, with
 * IMChannel.getApplication() as context.
 */
package com.alibaba.mobileim.utility;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.WXSecurityStoreWrapper;
import com.alibaba.mobileim.utility.IMPrefsTools;

public class IMAutoLoginInfoStoreUtil {

	private static final String LOGIN_TOKEN = "_login_token";
	private static final String LOGIN_USER_ID = "_login_user_id";
	private static final String APPKEY = "_appkey";
	private static final String PWD_TYPE = "_pwd_type";
	/**
	 * One key holds either LOGIN_FLAG or LOGOUT_FLAG, written by setHasLogined and setHasLogout.
	 */
	private static final String HAS_LOUGOUT = "_HAS_LOUGOUT_";
	private static final String ACCOUNT_TYPE = "_account_type";
	private static final String APPID = "_appid";
	/**
	 * Values meant for setAccounntType; getAccountType returns 0, which matches neither, when
	 * nothing was stored.
	 */
	public static long ACCOUNT_TYPE_TAOBAO = 1;
	public static long ACCOUNT_TYPE_OPENIM = 2;
	private static final String LOGIN_FLAG = "login";
	private static final String LOGOUT_FLAG = "logout";

	/**
	 * 保存UserID信息
	 * 
	 * @param userID
	 */
	public static void setLoginUserId(String userID) {
		if (!IMPrefsTools.setStringPrefs(IMChannel.getApplication(),
				LOGIN_USER_ID, userID)) {
			WXSecurityStoreWrapper.putString(LOGIN_USER_ID, userID);
		}
	}

	/**
	 * 获取UserID信息
	 * 
	 * @return
	 */
	public static String getLoginUserId() {
		String userID = IMPrefsTools.getStringPrefs(
				IMChannel.getApplication(), LOGIN_USER_ID);
		if (TextUtils.isEmpty(userID)) {
			userID = WXSecurityStoreWrapper.getString(LOGIN_USER_ID);
		}
		return userID;
	}

	/**
	 * 保存token信息
	 * 
	 * @param token
	 */
	public static void setLoginToken(String token) {
		if (!WXSecurityStoreWrapper.putString(LOGIN_TOKEN, token)) {
			IMPrefsTools.setStringPrefs(IMChannel.getApplication(), LOGIN_TOKEN, token);
		}
	}

	/**
	 * 获取token信息
	 * 
	 * @return
	 */
	public static String getLoginToken() {
		String token = WXSecurityStoreWrapper.getString(LOGIN_TOKEN);
		if (TextUtils.isEmpty(token)) {
			token = IMPrefsTools.getStringPrefs(IMChannel.getApplication(),
					LOGIN_TOKEN);
		}
		return token;
	}

	/**
	 * 保存Token信息
	 * 
	 * @param loginId
	 * @param token
	 */
	public static void setLoginToken(String loginId, String token) {
		// Per-login tokens are keyed as LOGIN_TOKEN followed by loginId, e.g. loginId "u1" gives
		// "_login_tokenu1", kept apart from the global token key.
		if (!WXSecurityStoreWrapper.putString(LOGIN_TOKEN + loginId, token)) {
			IMPrefsTools.setStringPrefs(IMChannel.getApplication(), LOGIN_TOKEN + loginId,
					token);
		}

	}

	/**
	 * 获取Token信息
	 * 
	 * @param loginId
	 * @return
	 */
	public static String getLoginToken(String loginId) {
		String token = WXSecurityStoreWrapper.getString(LOGIN_TOKEN + loginId);
		if (TextUtils.isEmpty(token)) {
			token = IMPrefsTools.getStringPrefs(IMChannel.getApplication(),
					LOGIN_TOKEN + loginId);
		}
		return token;
	}

	/**
	 * 清空Token信息
	 */
	public static void clearLoginToken() {
		// When removal from WXSecurityStoreWrapper reports failure, the preference copy is
		// overwritten with an empty string instead of being removed.
		if (!WXSecurityStoreWrapper.removeString(LOGIN_TOKEN)) {
			IMPrefsTools.setStringPrefs(IMChannel.getApplication(), LOGIN_TOKEN, "");
		}
	}

	/**
	 * 清空Token信息
	 * 
	 * @param loginId
	 */
	public static void clearLoginToken(String loginId) {
		if (!WXSecurityStoreWrapper.removeString(LOGIN_TOKEN + loginId)) {
			IMPrefsTools.setStringPrefs(IMChannel.getApplication(), LOGIN_TOKEN + loginId,
					"");
		}
	}

	/**
	 * 保存appkey信息
	 * 
	 * @param appkey
	 */
	public static void setAppkey(String appkey) {
		IMPrefsTools.setStringPrefs(IMChannel.getApplication(), APPKEY, appkey);
	}

	/**
	 * 获取appkey信息
	 * 
	 * @return
	 */
	public static String getAppkey() {
		return IMPrefsTools.getStringPrefs(IMChannel.getApplication(), APPKEY);
	}

	/**
	 * 保存pwd type信息
	 * 
	 * @param pwd_type
	 */
	public static void setPwdType(int pwd_type) {
		IMPrefsTools.setIntPrefs(IMChannel.getApplication(), PWD_TYPE, pwd_type);
	}

	/**
	 * 获取pwd type信息
	 * 
	 * @return
	 */
	public static int getPwdType() {
		// -1 is returned when no password type was stored.
		return IMPrefsTools.getIntPrefs(IMChannel.getApplication(), PWD_TYPE, -1);
	}

	/**
	 * 设置用户已经退出
	 */
	public static void setHasLogout() {
		IMPrefsTools.setStringPrefs(IMChannel.getApplication(), HAS_LOUGOUT,
				LOGOUT_FLAG);
	}

	/**
	 * 设置用户已经登录
	 */
	public static void setHasLogined() {
		IMPrefsTools.setStringPrefs(IMChannel.getApplication(), HAS_LOUGOUT,
				LOGIN_FLAG);
	}

	/**
	 * 获取用户Logout标志
	 * 
	 * @return
	 */
	public static boolean getHasLogout() {
		// True only when the stored flag is exactly LOGOUT_FLAG; a missing flag or LOGIN_FLAG
		// gives false.
		return LOGOUT_FLAG.equals(IMPrefsTools.getStringPrefs(
				IMChannel.getApplication(), HAS_LOUGOUT));
	}
	
	/**
	 * 设置用户类型，如淘宝账号或者openim账号等
	 * @param accountType 如：ACCOUNT_TYPE_TAOBAO， ACCOUNT_TYPE_OPENIM等
	 */
	public static void setAccounntType(long accountType){
		IMPrefsTools.setLongPrefs(IMChannel.getApplication(), ACCOUNT_TYPE, accountType);
	}
	
	public static long getAccountType() {
		return IMPrefsTools.getLongPrefs(IMChannel.getApplication(), ACCOUNT_TYPE, 0);
	}
	
	/**
	 * 设置appid
	 * @param appid
	 */
	public static void setAppId(int appid){
		// The int app id is stored as a long and narrowed back by getAppId, which returns 0 when
		// none was stored.
		IMPrefsTools.setLongPrefs(IMChannel.getApplication(), APPID, appid);
	}
	
	public static int getAppId(){
		return (int) IMPrefsTools.getLongPrefs(IMChannel.getApplication(), APPID, 0);
	}

}
