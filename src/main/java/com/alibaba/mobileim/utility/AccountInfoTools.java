/*
 * Maps appkeys to user-id prefixes and back, and records the numeric app id of the current appkey.
 * The data lives in the private "ywAccount" SharedPreferences file, with static maps kept in
 * memory beside it. Each pair is written in both directions: APPKEY+appkey holds the prefix and
 * PREFIX+prefix holds the appkey, so getPrefix and getAppKey can each look up one side and cache
 * what they find. prepareTargetKey or prepareAliPrefix must set sAppKey before initTargetAppKeys
 * runs. initTargetAppKeys makes a blocking server query when the stored prefix or app id is
 * missing. The same file also stores account JSON and the annoy uid/password pair.
 */
package com.alibaba.mobileim.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.B2BConstant;
import com.alibaba.mobileim.channel.constant.WXConstant;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.alibaba.wxlib.util.SharedPreferencesCompat;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfoTools {
	private static final String TAG = "AccountInfoTools";
	
	//缓存前缀和appkey的对应关系
	private static Map<String, String> sSpPrefixMap = new HashMap<String, String>();
	/**
	 * Read caches. sSpPrefixMap (appkey to prefix) is filled by getPrefix and emptied by
	 * prepareTargetKey. sSpAppkeyMap (prefix to appkey) is filled by getAppKey and is not cleared
	 * anywhere in this class.
	 */
	private static Map<String, String> sSpAppkeyMap = new HashMap<String, String>();

	private static String sAppKey; // 当前登录账户所属appkey
	/**
	 * Set only by initTargetAppKeys, from the stored prefix of sAppKey.
	 */
	private static String mPrefix;
	private static SharedPreferences sSharedPreferences;
	/**
	 * Appkey-to-prefix pairs from the last prepareAliPrefix call or server query; getmPrefixMap
	 * returns a copy of it.
	 */
	private static Map<String, String> mPrefixMap = new HashMap<String, String>();
	/**
	 * 0 means unknown; getAppid then substitutes the default OPENIM id.
	 */
	private static int mAppID;
	/**
	 * Key prefix for the stored app id, and also the special key in the map the server returns.
	 */
	public static final String APPID_FROM_SRV = "APPID_FROM_SRV";

	/**
	 * For example, appkey "abc" with prefix "xyz" is stored as "appkeyabc"="xyz" and
	 * "prefixxyz"="abc".
	 */
	public static final String APPKEY = "appkey";
	public static final String PREFIX = "prefix";
	private static final String ANNOY = "annoy";	

	/**
	 * 仅在尚未设置appkey时记录目标appkey，并清空前缀缓存
	 * @param appKey
	 */
	public static void prepareTargetKey(String appKey) {
		// Only the first non-empty key is kept; later calls are ignored, though prepareAliPrefix
		// can still overwrite sAppKey.
		if (TextUtils.isEmpty(sAppKey)) {
			sAppKey = appKey;
			// Drops prefixes cached before the target key was chosen, so getPrefix reads them
			// again.
			sSpPrefixMap.clear();
		}
	}
	
	//默认配置内置的特殊appkey与前缀的对应关系
	private static void prepareLocalPrefix(){
		// Writes the four built-in prefixes, each as its own appkey, in both key directions.
		initSharedPreferences();
		Editor editor = sSharedPreferences.edit();
		editor.putString("appkeycntaobao", "cntaobao");
		editor.putString("appkeycnhhupan", "cnhhupan");
		editor.putString("appkeycnalichn", "cnalichn");
		editor.putString("appkeyenaliint", "enaliint");
		editor.putString("prefixcntaobao", "cntaobao");
		editor.putString("prefixcnhhupan", "cnhhupan");
		editor.putString("prefixcnalichn", "cnalichn");
		editor.putString("prefixenaliint", "enaliint");
		SharedPreferencesCompat.apply(editor);
		mPrefixMap.put("cntaobao", "cntaobao");
		mPrefixMap.put("cnhhupan", "cnhhupan");
		mPrefixMap.put("cnalichn", "cnalichn");
		mPrefixMap.put("enaliint", "enaliint");
	}
	
	/**
	 * Every reader calls this first, because the file can only be opened once IMChannel has an
	 * application.
	 */
	private static void initSharedPreferences(){
		if (sSharedPreferences == null) {
			synchronized (AccountInfoTools.class) {
				if (sSharedPreferences == null) {
					sSharedPreferences = IMChannel.getApplication().getSharedPreferences("ywAccount", Context.MODE_PRIVATE);
				}
			}
		}
	}
	
	/**
	 * 调用这方法后accountInfoDB的mPrefixMap被清空
	 * @param appKey
	 * @param appid
	 * @param prefix
	 */
	public static void prepareAliPrefix(String appKey,int appid,String prefix) {
		// Runs clear, then prepareLocalPrefix, then the put for appKey, so mPrefixMap ends with
		// the built-ins plus this one pair.
		mPrefixMap.clear();
		// The id known to B2BConstant takes priority; the passed appid is used only when that
		// lookup gives 0.
		mAppID = B2BConstant.getAppId(appKey);
		if(mAppID==0)
			mAppID = appid;
		sAppKey = appKey;
		initSharedPreferences();
		prepareLocalPrefix();
		mPrefixMap.put(appKey, prefix);
		Editor editor = sSharedPreferences.edit();
		editor.putString(APPKEY + appKey, prefix);
		editor.putString(PREFIX + prefix, appKey);
		// Keyed by sAppKey, which now equals appKey.
		editor.putInt(APPID_FROM_SRV+sAppKey, mAppID);
		//cnhhupan与cntaobao两个前缀互相关联到同一个appkey
		if(prefix.equals("cnhhupan"))
			editor.putString(PREFIX + "cntaobao", appKey);
		else if(prefix.equals("cntaobao"))
			editor.putString(PREFIX + "cnhhupan", appKey);
		SharedPreferencesCompat.apply(editor);
	}

	public static boolean isAccountInfoInitOK(String appKey){
		boolean initOK = false;
		initSharedPreferences();
		if(TextUtils.isEmpty(appKey)){
			WXRuntimeException exception = new WXRuntimeException("illegal appkey");
			throw exception;
		}
		// True for group accounts and one fixed key; any other key needs both a stored prefix and
		// a non-zero app id. An empty key throws.
		if (AccountUtils.isAliGroupAccount(appKey) || "iogxhhoi".equals(appKey)) {
			initOK = true;
		} else if(appKey == null || appKey.equals("cntaobao")
				|| (!TextUtils.isEmpty(sSharedPreferences.getString(APPKEY + appKey, null)) && sSharedPreferences.getInt(APPID_FROM_SRV+appKey, 0)!=0)
				){
			initOK = true;
		}
		return initOK;
	}
	
	/**
	 * 缓存本地appkey相关信息；仅在主进程中操作
	 * @param map
	 * @param appid
	 */
	public static void initLocalAppKeysInfo(Map<String, String> map, int appid) {
		// Other processes return without writing anything.
		if (!WXUtil.isMainProcess(IMChannel.getApplication())) {
			return;
		}
		initSharedPreferences();
		// The app id is stored under the current sAppKey, not under the keys in the map.
		setIntPrefs(APPID_FROM_SRV+sAppKey, appid);
		mAppID = appid;
		//缓存appkey 相关信息
		for (Entry<String, String> entry : map.entrySet()) {
			setStringPrefs(APPKEY+entry.getKey(), entry.getValue());
			setStringPrefs(PREFIX + entry.getValue(), entry.getKey());
		}		
	}

	
	/**
	 * Blocking fetch that replaces mPrefixMap. The APPID_FROM_SRV entry is parsed into mAppID, and
	 * a non-numeric value falls back to OPENIM. That entry stays in mPrefixMap, so copies from
	 * getmPrefixMap include it. Returns true only when the server map is non-empty.
	 */
	private static boolean syncGetInfoFromServer(String appKey) {
		boolean result = false;
		if(TextUtils.isEmpty(appKey)){
			throw new IllegalArgumentException("appkey is empty");
		}
		mPrefixMap.clear();
		mPrefixMap = IMUtil.getPrefixFromServer(appKey);
		if (mPrefixMap != null && mPrefixMap.size() > 0) {
			for (Entry<String, String> entry : mPrefixMap.entrySet()) {
				if(APPID_FROM_SRV.equals(entry.getKey())){
					try {
						mAppID = Integer.valueOf(entry.getValue());
					}catch (NumberFormatException e){
						mAppID = WXConstant.APPID.APPID_OPENIM;
					}
					setIntPrefs(APPID_FROM_SRV + sAppKey, mAppID);
					continue;
				}
				setStringPrefs(APPKEY + entry.getKey(), entry.getValue());
				setStringPrefs(PREFIX + entry.getValue(), entry.getKey());
			}
			result = true;
		}
		return result;
	}

	/**
	 * Throws if no target key is set. For the built-in key it returns true with no lookup. For any
	 * other key it loads mPrefix and mAppID and queries the server only when either is missing, so
	 * the result is false when the server returns nothing.
	 */
	public static boolean initTargetAppKeys() {
		boolean initOK = true;
		initSharedPreferences();
		if(TextUtils.isEmpty(sAppKey)){
			WXRuntimeException exception = new WXRuntimeException("should call prepareTargetKey first");
			throw exception;
		}
		if(sAppKey == null || sAppKey.equals("cntaobao")){
			if (sAppKey == null || (!sAppKey.equals("cntaobao") && !sAppKey.equals("cnhhupan"))) {
				initOK = false;
			}
		} else {// 第三方app，会尝试去服务器获取prefix和appid
			mPrefix = sSharedPreferences.getString(APPKEY + sAppKey,
					null);
			mAppID = sSharedPreferences.getInt(APPID_FROM_SRV + sAppKey, 0);
			if (TextUtils.isEmpty(mPrefix) || mAppID == 0) {
				initOK = syncGetInfoFromServer(sAppKey);
			}
		}
		return initOK;
	}
	
	
	/**
	 * Callers must have run initSharedPreferences first. An empty key or a null value is skipped,
	 * but an empty string value is still written.
	 */
	private static void setStringPrefs(String key, String value) {
		if (TextUtils.isEmpty(key) || value == null) {
			return;
		}
		Editor editor = sSharedPreferences.edit();
		editor.putString(key, value);
		SharedPreferencesCompat.apply(editor);
	}

	private static void setIntPrefs(String key, int value) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		Editor editor = sSharedPreferences.edit();
		editor.putInt(key, value);
		SharedPreferencesCompat.apply(editor);
	}
	
	/**
	 * 根据前缀获取appkey，未找到时返回前缀本身
	 * @param prefix
	 * @return
	 */
	public static String getAppKey(String prefix) {
		// Checks the cache, then the PREFIX entry, then falls back to the prefix itself. For
		// example, "xyz" with "prefixxyz"="abc" gives "abc" and caches it. An unknown "qq" gives
		// "qq" uncached, so the file is read again on every call.
		initSharedPreferences();
		String appkey = prefix;
		String spAppKey = sSpAppkeyMap.get(prefix);
		if(spAppKey == null){
			String result = sSharedPreferences.getString(PREFIX + prefix, "");
			if (!TextUtils.isEmpty(result)) {
				appkey = result;
				sSpAppkeyMap.put(prefix, appkey);
			}
		} else{
			appkey = spAppKey;
		}
		return appkey;
	}
	
	/**
	 * 从userid去解析appkey，如果没有获取到则为null
	 * 
	 * @param userid
	 * @return
	 */
	public static String getAppkeyFromUserId(String userid) {
		String appkey = null;
		// Null when no prefix can be parsed from the id.
		String prefix = AccountUtils.getPrefixFromUserId(userid);
		if (!TextUtils.isEmpty(prefix)) {
			appkey = getAppKey(prefix);
		}
		return appkey;
	}

	/**
	 * Mirrors getAppKey. An unknown appkey is returned as its own prefix and is not cached.
	 */
	public static String getPrefix(String appKey) {
		initSharedPreferences();
		String prefix = sSpPrefixMap.get(appKey);
		if(prefix == null){
			String result = sSharedPreferences.getString(APPKEY + appKey, "");
			if(sSharedPreferences != null && !TextUtils.isEmpty(result)){
				prefix = result;
				sSpPrefixMap.put(appKey, prefix);
			}else{
				prefix = appKey;
			}
		}
		return prefix;
	}

	/**
	 * 由appkey对应的前缀和userId拼接长userId
	 * @return
	 */
	public static String getLongUserId(String appkey, String userID) {
		String longUserID;
		if(!TextUtils.isEmpty(userID)){
			// Only the user part is lowercased. Appkey "abc" with prefix "xyz" and user "Bob"
			// gives "xyzbob"; a null user gives "xyznull", because StringBuilder appends "null".
			userID = userID.toLowerCase();
		}
		longUserID = new StringBuilder(getPrefix(appkey)).append(userID).toString();
		return longUserID;
	}
	
	/**
	 * Stores {userId, extraInfo} as JSON under the account name; recoverAccount reads it back.
	 */
	public static void saveAccount(Account account){
		JSONObject infoJson = new JSONObject();
		try {
			infoJson.put("userId", account.getLid());
			infoJson.put("extraInfo", account.getWXContext().getExtraInfo());
			setStringPrefs(account.getWXContext().getAccount(), infoJson.toString());
		} catch (JSONException e) {
			WxLog.w("warn",e);					
		}		
	}
	
	public static void recoverAccount(Account account){
		initSharedPreferences();
		String infoStr = sSharedPreferences.getString(account.getWXContext().getAccount(), "");
		if(!TextUtils.isEmpty(infoStr)){
			try {
				JSONObject infoJson = new JSONObject(infoStr);
				// If extraInfo was null when saved, put dropped the key. getString then throws
				// after setID has already run, and the error is only logged.
				account.getWXContext().setID(infoJson.getString("userId"));
				account.getWXContext().setExtraInfo(infoJson.getString("extraInfo"));
			} catch (JSONException e) {
				WxLog.w("warn",e);				
			}
		}		
	}

	public static int getAppid(){
		int appID;
		if(mAppID == 0){
			appID = WXConstant.APPID.APPID_OPENIM;
			WxLog.d(TAG, "getAppid is 0");
		}else{
			appID = mAppID;
		}
		return appID;
	}
	
	// 保存掉线小号。
	public static void saveAnnoyAccount(String uid, String password) {
		initSharedPreferences();
		Editor editor = sSharedPreferences.edit();
    	editor.putString(ANNOY+"_uid", uid);
    	editor.putString(ANNOY+"_password", password);  
    	SharedPreferencesCompat.apply(editor);
	}
	
	// 获得掉线小号
	public static String[] getAnnoyAccount() {
		initSharedPreferences();
		// Always two elements, with "" for a missing value.
		String[] annoyAccount = new String[] { 
				sSharedPreferences.getString(ANNOY + "_uid", ""), 
				sSharedPreferences.getString(ANNOY + "_password", ""), };
		return annoyAccount;
	}
	
	/**
	 * 获取annoy帐号，uid或密码为空时返回空字符串
	 * @return annoy账号的uid
	 */
	public static String getAnnoyUid(){
		String uid= "";
		String[] annoyAccount = getAnnoyAccount();
		// The uid is returned only when both the uid and the password are non-empty.
		if(annoyAccount!=null && annoyAccount.length == 2 && !TextUtils.isEmpty(annoyAccount[0]) && !TextUtils.isEmpty(annoyAccount[1])){
			uid = annoyAccount[0];
		}
		return uid;
	}

	/**
	 * 获取所有的prefix数据
	 *
	 * @return
     */
	public static Map<String, String> getmPrefixMap() {
		// A copy, so callers cannot change the internal map.
		return new HashMap<>(mPrefixMap);
	}

	/**
	 * 根据Longusid获取userid
	 * @param longUserID
	 * @return
	 */
	public static String getShortUserID(String longUserID){
		return AccountUtils.getShortUserID(longUserID);
	}


}
