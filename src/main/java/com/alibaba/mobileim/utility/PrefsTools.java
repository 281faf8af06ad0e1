/*
 * Stores and reads app settings through Android SharedPreferences, mostly in the default file
 * named after the package plus "_preferences", whose instance is kept in a static field after
 * first use. A second file, main_prefs, is opened through getPreferences, which caches instances
 * by file name, and holds the shortcut, policy, chat-guide and guide-version flags and the
 * per-account search history. Methods that take an explicit file name open that file directly on
 * every call, and setBooleanPrefs/getBooleanPrefs send the key hasLoginOut to a file of its own.
 * Getters return fixed defaults when a key is absent, and every write except the hasLoginOut
 * branch goes through SharedPreferencesCompat.apply. The search-history methods do nothing without
 * a logged-in account and keep one JSON object holding a list for each account lid.
 */
package com.alibaba.mobileim.utility;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.wxlib.util.SharedPreferencesCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrefsTools {
	
	private static final String TAG = "PrefsTools";
	/**
	 * Key names below are shared with callers elsewhere, so renaming a value orphans data already
	 * saved under the old name.
	 */
	public static final String IMEI = "imei";
	public static final String DOWNLOAD_VERSION = "downloadVer";
	public static final String DOWNLOAD_BIGFILE_ALLOWED = "download_bigfile_allowed";
	public static final String FRIEND_OR_TRIBE = "friends_or_tribe";
	public static final String ACCOUNT = "account"; // 登录帐号
	public static final String ACCOUNT_LONG_ID = "AccountLongId_";
	public static final String HAS_DBUPGRADE = "hasDBUpgrade"; // 是否存在数据库版本升级，需要进行升级操作
	public static final String HAS_LOGIN_OUT = "hasLoginOut";
	private static final String FIRST_LOGIN_FILE_NAME = "firstLogin";
	private static final String IS_FIRST_LOGIN = "isFirstLogin"; // 是否是第一次登录
	public static final String HAS_ALLACCOUNTS_DB_UPGRADE = "hasAllAccountsDBUpgrade"; // 是否存在所有数据库版本升级，需要进行升级操作
	private static final String TTID_TIME = "ttid_time";
	public static final String LOGIN_SUCCESS_TIME = "login_success_time";
	public static final String LOGIN_SUCCESS_ADDRESS = "login_success_address";
	public static final String LOGIN_UUID = "login_uuid";
	
	public static final String CloudState = "CloudState_wx";	 
	
	public static final String LAST_UPDATE_SOFT_TIME = "last_update_soft_time";
	public static final String UPDATE_SOFT_COUNT = "update_soft_count";
	public static final String LsChattingPref = "LsChattingPref";
	public static final String REPLYBAR_SELECTED_SMILY = "replybar_selected_smily";
	public static final String REPLYBAR_SELECTED_SMILY_PAGE = "replybar_selected_smily_page";
	public static final String REPLYBAR_SELECTED_GIF_PAGE = "replybar_selected_gif_page";
	public static final String ITEM_CENTER_NEW = "item_center_new";
	public static final String ITEM_CENTER_AVAIL = "item_center_avail";
	public static final String SELLER_CENTER_AVAIL = "seller_center_avail";
	public static final String BUYER_CENTER_AVAIL = "buyer_center_avail";
	public static final String MONEY_TREE_NEW = "money_tree_new";
	public static final String MONEY_TREE_AVAIL = "money_tree_avail";
	public static final String PLUGIN_LIST_REQ_TIME = "plugin_list_req_time_new";
	public static final String PLUGIN_LIST_REQ_VERSION = "plugin_list_req_version_new";
	public static final String SETTING_NODISTURB = "settingNoDisturb";
	public static final String SETTING_VOICE = "setting_voice";
	public static final String SETTING_SHOW_ONLINE = "settingShowOnline";
	public static final String SETTING_VIBRATION = "settingVibration";
	public static final String SETTING_RETURN_SEND_MSG = "settingReturnSendMsg";
	public static final String SETTING_HW_PUSH = "settingHwPush";

	public static final String DESE_LIST_MASK = "dese_list_mask";
	public static final String DESE_SETTING_MESSAGE = "desc_setting_message";
	public static final String DESE_SETTING_ABOUT_FUNCTION = "dese_setting_about_function";
	public static final String DESE_SETTING_ABOUT = "dese_setting_about";
	public static final String DESE_BAOBEI_MASK = "dese_baobei_mask";
	public static final String DESE_STORE_MASK = "dese_store_mask";
	public static final String DESE_NAVIGATION_MASK = "dese_navigation_mask";
	public static final String DESE_BIANSHENG_MASK = "dese_biansheng_mask";
	public static final String DESE_PUBLISH_MASK = "dese_publish_mask";
	public static final String IS_INTRODUCE_SYNC_CONTACT_MASK = "is_introduce_sync_contact_mask";
	public static final String DESE_ME = "dese_me";
	public static final String DESE_SELF_COMMENT = "dese_self_comment";
	public static final String DESE_ME_MORE = "dese_me_more";
	public static final String DESE_LASTEST_ITEM_TIME = "dese_lastest_item_time";
	public static final String DESE_PROMPT_TIME = "dese_prompt_time";
	public static final String PUBLIC_LOGIN_TIMESTAMP = "public_login_timestamp";
	public static final String LAST_PUBLIC_CONVERSATION_UPDATE_TIME = "last_public_conversation_update_time";
	public static final String PUBLIC_LAST_TRIBE_TIMESTAMP = "tribe_refresh_timestamp";

	public static final String LASTEST_SYNC_PUBLIC_TIME = "lastestSyncPublicTime";
	public static final String LASTEST_SYNC_PUBLIC_COUNT = "lastestSyncPublicCount";

	public static final String SETTING_NOTIFICATION = "setting_notification";
	public static final String SETTING_USE_CHATHEAD = "user_chathead";
	public static final String SETTING_MASTER = "setting_master";

	public static final String SETTING_LAST_NEW_MESSAGE_REMIND_END_HOUR = "setting_last_new_message_end_hour";
	public static final String SETTING_LAST_NEW_MESSAGE_REMIND_END_MINUTE = "setting_last_new_message_end_minute";
	public static final String SETTING_LAST_NEW_MESSAGE_REMIND_START_HOUR = "setting_last_new_message_start_hour";
	public static final String SETTING_LAST_NEW_MESSAGE_REMIND_START_MINUTE = "setting_last_new_message_start_minute";
	public static final String SETTING_LAST_NEW_MESSAGE_REMIND_CLOSE = "setting_last_new_message_remind_close";
	public static final String SETTING_LAST_HW_PUSH = "setting_last_hw_push";
	public static final String SETTING_LAST_RECEIVE_MSG_WHEN_PCWWONLINE = "setting_last_receive_msg_when_pcwwonline";
	public static final String SETTING_LAST_VIBRATION = "setting_last_vibration";
	public static final String SETTING_LAST_VOICE = "setting_last_voice";

	public static final String SETTING_NEW_MESSAGE_REMIND_END_HOUR = "setting_new_message_remind_end_hour";
	public static final String SETTING_NEW_MESSAGE_REMIND_END_MINUTE = "setting_new_message_remind_end_minute";
	public static final String SETTING_NEW_MESSAGE_REMIND_START_HOUR = "setting_new_message_remind_start_hour";
	public static final String SETTING_NEW_MESSAGE_REMIND_START_MINUTE = "setting_new_message_remind_start_minute";
	public static final String SETTING_NEW_MESSAGE_REMIND_CLOSE = "setting_new_message_remind_close";
	public static final String LAST_AUTO_SYNC_RECENT_CONTACT = "lastAutoSyncRecentContact";
	
	public static final String APP_DATABASE_UPGRADE = "app_database_upgrade";
	public static final String USER_DATABASE_UPGRADE = "user_database_upgrade";
	public static final String APP_LATEST_VERSION = "app_latest_ver";
	public static final String PRE_DATABASE = "pre_database";
	public static final String USER_HEAD_BG = "user_head_bg";
	public static final String QIAN_NIU_GUIDE_CLOSE = "qian_niu_guide";
	public static final String QRCODE_LINK = "qrcode_link";
	public static final String QECODE_ICON = "qrcode_icon";
	public static final String IF_CLOSE_LOGISTICS_TIP = "ifCloseLogisticsTip";
	
	public static final String SHORT_CUT = "shortcut";
	public static final String BIND_PHONE_SHOW = "bind_phone_show";
	public static final String CHAT_GUIDE_SHOW = "chat_guide_show";
	/**
	 * File name of the second store, cached in sSharedPrefs; the shortcut, policy, chat-guide and
	 * guide-version flags and the search-history JSON live here, not in the default file.
	 */
	private static final String MAIN_PREFS = "main_prefs";
	public static final String POLICY_INTRODUCE = "policy_introduce";

	public static final String CONTACTS_SYNC_STATE = "contacts_sync_state";

	public static final String LOGISTICS_LAST_UPDATE = "logisticsLastUpdate";
	public static final String PLUGIN_AVAIL = "plugin_avail";
	public static final String PLUGIN_NEED_FRESH ="plugin_need_fresh";
	public static final String PLUGIN_NEW_MESSAGE ="plugin_new_msg";
	
	/**
	 * Holds a JSON object string such as {"lidA":["x","y"],"lidB":["z"]}, one array per account
	 * lid, so several accounts share the one entry.
	 */
	private static final String CONVERSATION_SEARCH_HISTORY = "conversation_search_history";

	public static final String MAIN_TAB_PLUGIN_PARAM = "maintabparam";

	public static final String CONTACTS_UPLOAD_STATE = "contacts_upload_state";
	/**
	 * States stored under CONTACTS_UPLOAD_STATE; getContactUploadState returns
	 * CONTACTS_UPLOAD_UNINITED (0) when nothing has been stored yet.
	 */
	public static final int CONTACTS_UPLOAD_UNINITED = 0;
	public static final int CONTACTS_UPLOAD_ALLOWED = 1;
	public static final int CONTACTS_UPLOAD_DENIED = 2;
	/**
	 * Action of the local broadcast sent by setContactUploadState, whose int extra "state" carries
	 * the new value.
	 */
	public static final String CONTACT_UPLOAD_STATE_CHANGE_ACTION = "ContactUploadStateAction";
	public static final String MYSELF_RECOVERY = "myself_recovery";

	public static final String UPGRADE_SHOW = "upgrade_show";
	
	public static final String FOREGROUND_TIME = "foreground_time";

	public static final String MULTISEND_LIMIT_CONFIG_LAST_UPDATE = "multisendLimitConfigLastUpdate";
	
	public static final String LBSNOTSHOWPROMPT = "LBSNotShowPrompt";
	/**
	 * The IM version code is appended when the class loads, so each version code reads and writes
	 * its own key and values saved under an earlier version code are not seen.
	 */
	public static final String LAST_CHECK_NEW_VERSION_QUERYTIME = "LastCheckVersionQueryTime" + IMChannel.getIMVersionCode();
	public static final String HAS_NEW_VERSION_WITHIN_24H = "HasNewVersionWithin24H" + IMChannel.getIMVersionCode();
	
	public static final String WW_VERSION_URL = "VersionURL";
	public static final String WW_VERSION_DES = "VersionDes";
	public static final String WW_VERSION_AVAIL = "VersionAvail";
	
	/**
	 * Private keys reached only through getLastCrashTime/setLastCrashTime and
	 * getCrashCount/setCrashCount.
	 */
	private static final String LAST_DB_CRASH_TIME = "last_db_crash_time";
	private static final String DB_CRASH_COUNT = "db_crash_count";
	
	public static final String TRIBE_QRCODE_LINK = "tribe_qrcode_link";
	public static final String TRIBE_AT_MSG_ALLOWD = "tribe_at_msg_allowd";
	public static final String TRIBE_MSG_ALLOWD = "tribe_msg_allowd";
	public static final String HAS_ANSWER_TIPS_SHOWN = "hasAnswerTipsShown";
	public static final String LAST_GOT_COOKIE_TIME = "lastGotCookieTime";
	public static final String QUERYCOLSHOPLISTTIME = "QueryColShopListTime";

	public static final String GOLDTREE_TYPE = "GoldTreeType";
	public static final String GOLDTREE_LAST_UPDATE = "GoldTreeLastUpdate";
	public static final String GOLDTREE_IS_FIRST_USE = "isFirstUseGoldTree";
	public static final String MJX_TAB_UNREAD_MSG = "mjx_tab_unread_msg";
	public static final String HJ_TAB_UNREAD_MSG = "hj_tab_unread_msg";
	public static final String WENDA_TAB_UNREAD_MSG = "wenda_tab_unread_msg";
	public static final String TAB_TAOWARD_UNREAD = "tab_taoward_unread";
	public static final String HAS_GET_GIFT = "has_get_gift";
	public static final String GREETINGCARD_LAST_UPDATE =  "greetingcardLastUpdate";
	public static final String LAST_TAO_WORLD_TIME = "lastTaoWorldTime";
	public static final String LAST_TARGET_UPDATE_QUERYTIME = "LastTargetUpdateQueryTime";
	public static final String UPDATE_CLIENT_INFO = "UpdateClientInfo";
	public static final String LAST_UPDATE_CLIENT_INFO_TIME = "lastUpdateClientInfoTime";
	
	
	public static final String TAB_CONFIG_TIMESTAMP = "tab_config_timestamp";
	public static final String TAB_CONFIG_CONTENT = "tab_config_content";
	public static final String TAB_CONFIG_LAST_TIME = "tab_config_lasttime";
	public static final String ADV_IS_READY = "isReady";
	public static final String ADV_PREFS_NAME = "adv";
	public static final String ADV_HAS_READ_LIST = "hasReadList";
	public static final String ADV_LAST_TIME = "lastTime";
	public static final String ADV_INFO_ACCESS_TIME = "adv_info_access_time";
	public static final String ADV_INFO_ACCESS_TIME_NEW = "adv_info_access_time_new";
	
	
	public static final String QUESTION_OP_TIME = "QuestionOpTime";
	public static final String QUESTION_INVITE_MSG_CLICKED = "QuestionInviteMsgClicked";
	
	public static boolean isAsync = true;

	/**
	 * Filled by getPreferences with one instance per file name; entries are never removed, so the
	 * first instance created for a name is returned for the rest of the process.
	 */
	private static final HashMap<String, SharedPreferences> sSharedPrefs = new HashMap<String, SharedPreferences>();
	/**
	 * Created on the first getDefaultPreferences call and then returned for every later call,
	 * whatever context is passed.
	 */
	private static SharedPreferences defalultSprefs = null;
	
	/**
	 * Returns the cached instance for prefsName if present; otherwise opens the file in
	 * MODE_PRIVATE and caches it, so only the first call's context is used for each name.
	 */
	public static SharedPreferences getPreferences(Context context, String prefsName) {
		SharedPreferences sprefs;
		if (sSharedPrefs.get(prefsName) != null) {
			sprefs = sSharedPrefs.get(prefsName);
		} else {
			sprefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
			sSharedPrefs.put(prefsName, sprefs);
		}
		return sprefs;
	}
	
	/**
	 * The file name is the package name plus "_preferences", the same file Android's
	 * PreferenceManager uses for its default preferences, so values set there are visible here.
	 */
	public static SharedPreferences getDefaultPreferences(Context context) {
		if (defalultSprefs != null) {
			return defalultSprefs;
		} else {
			defalultSprefs = context.getSharedPreferences(
					context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
			return defalultSprefs;
		}
	}
	
	
	
	/**
	 * Writes the literal key "hasLoginOut" into the default file; setBooleanPrefs with the same
	 * key writes to a separate file named "hasLoginOut", so the two pairs of methods do not see
	 * each other's values.
	 */
	public static void setHasLoginOut(Context context, boolean value) {
		Editor editor = getDefaultPreferences(context).edit();
		editor.putBoolean("hasLoginOut", value);
		SharedPreferencesCompat.apply(editor);
	}

	/**
	 * Reads only the default file, false when absent; a value stored by setBooleanPrefs(context,
	 * "hasLoginOut", v) is not returned here.
	 */
	public static boolean getHasLoginOut(Context context) {
		return getDefaultPreferences(context).getBoolean("hasLoginOut",false);
	}

	/**
	 * Returns 0 when no crash time has been recorded.
	 */
	public static long getLastCrashTime(Context context) {
		return getDefaultPreferences(context).getLong(LAST_DB_CRASH_TIME, 0);
	}

	public static void setLastCrashTime(Context context, long v) {
		Editor editor = getDefaultPreferences(context).edit();
		editor.putLong(LAST_DB_CRASH_TIME, v);
		SharedPreferencesCompat.apply(editor);
	}
	/**
	 * 数据库升级失败次数
	 * @param context
	 * @return
	 */

	public static long getCrashCount(Context context) {
		// Returns 0 when nothing has been recorded; setCrashCount stores whatever it is given, so
		// counting up is the caller's read, add and write.
		return getDefaultPreferences(context).getLong(DB_CRASH_COUNT, 0);
	}
	/**
	 * 数据库升级失败次数
	 * @param context
	 */
	public static void setCrashCount(Context context, long v) {
		Editor editor = getDefaultPreferences(context).edit();
		editor.putLong(DB_CRASH_COUNT, v);
		SharedPreferencesCompat.apply(editor);
	}

	/**
	 * set a long value to preferences
	 * @param context 
	 * @param key
	 * @param value
	 */
	public static void setLongPrefs(Context context, String key, long value) {
		// Same pattern as every default-file setter here: take an editor from the cached default
		// instance, put one value, then hand the editor to SharedPreferencesCompat.apply.
		Editor editor = getDefaultPreferences(context).edit();
		editor.putLong(key, value);
		SharedPreferencesCompat.apply(editor);
	}
	
	/**
	 * read a long value from preferences
	 * @param context
	 * @param key
	 * @return
	 */
	public static long getLongPrefs(Context context, String key) {
		// A key that was never written reads as 0.
		return getLongPrefs(context, key, 0);
	}
	
	
	/**
	 * read a long value from preferences
	 * @param context
	 * @param key
	 * @return
	 */
	public static long getLongPrefs(Context context, String key, long def) {
		return getDefaultPreferences(context).getLong(key, def);
	}
	
	/**
	 * set a boolean value to preferences
	 * @param context 
	 * @param key
	 * @param value
	 */
	public static void setBooleanPrefs(Context context, String key, boolean value) {
		// The key hasLoginOut is kept in its own file named "hasLoginOut" rather than the default
		// file, and each change is logged; getBooleanPrefs below routes the same key to the same
		// file.
		if("hasLoginOut".equals(key)){
			WxLog.d(TAG, "Logout:\n" + value);
			SharedPreferences sp = context.getSharedPreferences("hasLoginOut",
					Context.MODE_PRIVATE);
			// This branch calls Editor.apply directly instead of SharedPreferencesCompat.apply and
			// opens the file without the sSharedPrefs cache.
			sp.edit().putBoolean(key, value).apply();
		}else{
		Editor editor = getDefaultPreferences(context).edit();
		editor.putBoolean(key, value);
		SharedPreferencesCompat.apply(editor);
		}
	}

	/**
	 * read a boolean value from preferences
	 * @param context
	 * @param key
	 * @return
	 */
	public static boolean getBooleanPrefs(Context context, String key) {
		// A key that was never written reads as false.
		return getBooleanPrefs(context, key, false);
	}

	/**
	 * read a boolean value from preferences
	 * @param context 
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static boolean getBooleanPrefs(Context context, String key, boolean defaultValue) {
		// Must stay in step with setBooleanPrefs: hasLoginOut is read from its own file, every
		// other key from the default file.
		if("hasLoginOut".equals(key)){
			SharedPreferences sp = context.getSharedPreferences("hasLoginOut",
					Context.MODE_PRIVATE);
			return sp.getBoolean(key, defaultValue);
		}else{
			return getDefaultPreferences(context).getBoolean(key, defaultValue);
		}
	}
	
	/**
	 * set a String value to preferences
	 * @param context 
	 * @param key
	 * @param value
	 */
	public static void setStringPrefs(Context context, String key, String value) {
		// An empty key or a null value writes nothing and leaves any stored value in place;
		// removePrefs is the way to delete a string.
		if (TextUtils.isEmpty(key) || value == null) {
			return;
		}
		Editor editor = getDefaultPreferences(context).edit();
		editor.putString(key, value);
		SharedPreferencesCompat.apply(editor);
	}
	
	/**
	 * read a string value from preferences
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getStringPrefs(Context context, String key) {
		// A key that was never written reads as an empty string rather than null.
		return getStringPrefs(context, key, "");
	}
	
	/**
	 * read a string value from preferences
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getStringPrefs(Context context, String key, String def) {
		return getDefaultPreferences(context).getString(key, def);
	}
	
	/**
	 * Removes the key from the default file only; copies in main_prefs or in named files are
	 * untouched.
	 */
	public static void removePrefs(Context context, String key){
        Editor editor = getDefaultPreferences(context).edit();
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
	}
	
	/**
	 * set a int value to preferences
	 * @param context 
	 * @param key
	 * @param value
	 */
	public static void setIntPrefs(Context context, String key, int value) {
		Editor editor = getDefaultPreferences(context).edit();
		editor.putInt(key, value);
		SharedPreferencesCompat.apply(editor);
	}
	
	/**
	 * read a int value from preferences
	 * @param context
	 * @param key
	 * @return
	 */
	public static int getIntPrefs(Context context, String key) {
		// A key that was never written reads as 0.
		return getIntPrefs(context, key, 0);
	}
	
	/**
	 * read a int value from preferences
	 * @param context
	 * @param key
	 * @return
	 */
	public static int getIntPrefs(Context context, String key, int def) {
		return getDefaultPreferences(context).getInt(key, def);
	}
	/**
	 * Opens the named file on each call without the sSharedPrefs cache and reads false when the
	 * key is absent.
	 */
	public static boolean getBooleanPrefs(Context context, String name, String key)
	{
		SharedPreferences sp = context.getSharedPreferences(name,Context.MODE_PRIVATE);
		return sp.getBoolean(key, false);
	}
	
	public static int getContactUploadState(Context context)
	{
		// Returns CONTACTS_UPLOAD_UNINITED until setContactUploadState has stored one of the
		// upload states.
		return getDefaultPreferences(context).getInt(CONTACTS_UPLOAD_STATE, CONTACTS_UPLOAD_UNINITED);
	}
	
	public static void setContactUploadState(Context context, int state)
	{
		Editor editor = getDefaultPreferences(context).edit();
		editor.putInt(CONTACTS_UPLOAD_STATE, state);
		SharedPreferencesCompat.apply(editor);
		// The new state is put into the editor and applied before the broadcast is sent; listeners
		// get it both as the "state" extra and from getContactUploadState.
		Intent intent = new Intent(CONTACT_UPLOAD_STATE_CHANGE_ACTION);
		intent.putExtra("state", state);
		// The broadcast manager is obtained from IMChannel's application rather than from the
		// context argument, so it stays within this process.
		LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(intent);
	}

	/**
	 * Writes to the named file, opened on each call without the cache; the default file is not
	 * touched.
	 */
	public static void setBooleanPrefs(Context context, String name, String key, boolean value)
	{
		SharedPreferences sp = context.getSharedPreferences(name,Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(key, value);
		SharedPreferencesCompat.apply(editor);
	}
	/**
	 * Unlike the two-argument setStringPrefs, this one has no guard on an empty key or a null
	 * value.
	 */
	public static void setStringPrefs(Context context, String name, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(name,Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(key, value);
		SharedPreferencesCompat.apply(editor);
	}
	
	/**
	 * Returns defaultVal when the key is absent from the named file.
	 */
	public static String getStringPrefs(Context context, String name, String key, String defaultVal) {
		SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		return sp.getString(key, defaultVal);
	}
	
	public static boolean getShortCut(Context context) {
		// Moves the flag from the default file into main_prefs: when main_prefs holds false, the
		// default file's value is read and copied over. Example: main_prefs false and default true
		// gives a write of true to main_prefs and a result of true, and later calls return true
		// from main_prefs without the fallback.
		boolean sc = getPreferences(context, MAIN_PREFS).getBoolean(SHORT_CUT, false);
		if (sc == false) {
			sc = getBooleanPrefs(context, SHORT_CUT, false);
			setShortCut(context, sc);
		}
		return sc;
	}
	
	public static boolean getPolicyFlag(Context context) {
		// Reads true when the flag has never been set, so the policy introduction counts as
		// pending until setPolicyFlag(false) is called.
		boolean pi = getPreferences(context, MAIN_PREFS).getBoolean(POLICY_INTRODUCE, true);
		return  pi;
	}
	
	public static void setShortCut(Context context, boolean sc) {
		Editor editor = getPreferences(context, MAIN_PREFS).edit();
		editor.putBoolean(SHORT_CUT, sc);
		SharedPreferencesCompat.apply(editor);
	}
	
	public static void setPolicyFlag(Context context, boolean pi) {
		Editor editor = getPreferences(context, MAIN_PREFS).edit();
		editor.putBoolean(POLICY_INTRODUCE, pi);
		SharedPreferencesCompat.apply(editor);
	}
	
	public static boolean getChatGuide(Context context) {
		// Reads false when the flag has never been set in main_prefs.
		return getPreferences(context, MAIN_PREFS).getBoolean(
				CHAT_GUIDE_SHOW, false);
	}
	
	public static void setChatGuide(Context context, boolean cg) {
		Editor editor = getPreferences(context, MAIN_PREFS).edit();
		editor.putBoolean(CHAT_GUIDE_SHOW, cg);
		SharedPreferencesCompat.apply(editor);
	}
	
	public static final String GUIDE_VERSION = "guide_version";
	
	public static int getGuideVersion(Context context) {
		int gv = getPreferences(context, MAIN_PREFS).getInt(
				GUIDE_VERSION, 0);
		// Any main_prefs value other than 440 is replaced by the default file's GUIDE_VERSION (0
		// when absent). Example: main_prefs 0 and default 440 stores and returns 440, and later
		// calls return 440 directly; main_prefs 300 with nothing in the default file stores and
		// returns 0.
		if (gv != 440) {
			gv = getIntPrefs(context, GUIDE_VERSION, 0);
			setGuideVersion(context, gv);
		}
		return gv;
	}
	
	public static void setGuideVersion(Context context, int gv) {
		Editor editor = getPreferences(context, MAIN_PREFS).edit();
		editor.putInt(GUIDE_VERSION, gv);
		SharedPreferencesCompat.apply(editor);
	}
	
	public static void setUpdateClientInfoValue(Context context, String value) {
		Editor editor = getDefaultPreferences(context).edit();
		editor.putString(UPDATE_CLIENT_INFO, value);
		SharedPreferencesCompat.apply(editor);
	}
	
	/**
	 * Returns an empty string when no client info has been saved.
	 */
	public static String getUpdateClientInfoValue(Context context) {
		return getDefaultPreferences(context).getString(UPDATE_CLIENT_INFO, "");
	}
	
	//存放本地搜索历史
	public static void addConversationSearchHistory(Context ctx, String lid) { 
		// Keeps up to ten entries, newest first, in the current account's array, keyed by its lid,
		// of a JSON object that keeps the other accounts' arrays. An entry
		// already present is moved to the front rather than duplicated. Example: with ten stored
		// entries a..j, adding k drops j and gives k,a..i, while adding c gives c,a,b,d..j. When
		// nothing is stored yet, a one-entry list is written. On a JSON error only a log line is
		// written and the stored value stays as it was. With no logged-in account nothing is
		// written.
		IWangXinAccount account =WangXinApi.getInstance().getAccount();
		if(account == null){
			return;
		}
		String jsonStr = getPreferences(ctx, MAIN_PREFS).getString(
				CONVERSATION_SEARCH_HISTORY, null); 
		try {
			String value = null; 
			if (jsonStr != null) { 
				JSONObject rootJson = new JSONObject(jsonStr); 
				// optJSONArray yields null when this lid has no entry yet, which the loop
				// condition turns into an empty list.
				JSONArray jsonArray = rootJson.optJSONArray(account.getLid()); 
				List<String> getList = new ArrayList<String>();
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					getList.add(jsonArray.getString(i));
				}
				if (getList.size() >= 10) {
					getList.subList(0, 10);
				}
				if (getList.contains(lid)) {
					// lid is a String, so this is List.remove(Object), which drops the first equal
					// entry before it is reinserted at index 0.
					getList.remove(lid);
					getList.add(0, lid);
				} else {
					if (getList.size() == 10) {
						// Index removal of the oldest entry, keeping the list at ten once lid is
						// added at the front.
						getList.remove(9);//已满10条则移除最后一个
					}
					getList.add(0, lid);
				}
				JSONArray list = new JSONArray(getList); 
				// Only this account's array is replaced; arrays stored under other lids stay in
				// rootJson and are written back with it.
				rootJson.put(account.getLid(), list); 
				value = rootJson.toString();
			} else { 
				JSONObject obj = new JSONObject(); 
				List<String> setList = new ArrayList<String>();
				setList.add(lid);
				JSONArray list = new JSONArray(setList); 
				obj.put(account.getLid(), list); 
				value = obj.toString();
			} 
			Editor editor = getPreferences(ctx, MAIN_PREFS).edit(); 
			editor.putString(CONVERSATION_SEARCH_HISTORY, value);
			SharedPreferencesCompat.apply(editor); 
		} catch (JSONException e) { 
			WxLog.d(TAG, "json error"); 
		} 
	}
	
	//覆盖本地搜索历史
	public static void setConversationSearchHistory(Context ctx, List<String> list) {
		IWangXinAccount account =WangXinApi.getInstance().getAccount();
		if(account == null){
			return;
		}
		// Reads an empty string when nothing is stored, so a later write of an unchanged value
		// stores that empty string.
		String value = getPreferences(ctx, MAIN_PREFS).getString(
				CONVERSATION_SEARCH_HISTORY, ""); 
		try {
			JSONObject obj;
			// A null or empty list leaves value as read, so the account's stored history is
			// written back unchanged rather than cleared.
			if (list != null && list.size() > 0) {
				if (Util.isEmpty(value)) {// 本地没有历史记录
					obj = new JSONObject();
				} else {
					obj = new JSONObject(value);
				}
				// The list is stored as given, with no limit of ten and no removal of duplicates
				// as in addConversationSearchHistory.
				JSONArray jsonList = new JSONArray(list);
				obj.put(account.getLid(), jsonList);
				value = obj.toString();
			} 
			Editor editor = getPreferences(ctx, MAIN_PREFS).edit();
			editor.putString(CONVERSATION_SEARCH_HISTORY, value);
			SharedPreferencesCompat.apply(editor);
		} catch (JSONException e) {
			WxLog.d(TAG, "json error");
		}
	}
	
	//获取本地搜索历史记录列表
	public static List<String> getConversationSearchHistory(Context ctx) { 
		List<String> getList = new ArrayList<String>();
		IWangXinAccount account =WangXinApi.getInstance().getAccount();
		if(account == null){
			return getList;
		}
		String jsonStr = getPreferences(ctx, MAIN_PREFS).getString(
				CONVERSATION_SEARCH_HISTORY, null); 
		// Util.isEmpty decides whether there is anything to parse; when it reports empty, the
		// empty list is returned.
		if (!Util.isEmpty(jsonStr)) {
			try {
				JSONObject rootJson = new JSONObject(jsonStr);
				// getJSONArray throws when this lid has no entry; the catch logs it and returns
				// the list as built so far, which is empty in that case.
				JSONArray jsonArray = rootJson.getJSONArray(account.getLid());
				for (int i = 0; i < jsonArray.length(); i++) {
					getList.add(jsonArray.getString(i));
				}
			} catch (JSONException e) {
				WxLog.w(TAG, e);				
			}
			
		}
		return getList;
	}
	
	public static void setPluginNewMsgStatus(Context ctx, String itemId, long tribeid, boolean hasNewMsg){
		// Keys are built by concatenation; with itemId "12" and tribeid 34 this sets
		// "plugin_need_fresh12" to true and writes hasNewMsg under "plugin_new_msg1234".
		PrefsTools.setBooleanPrefs(ctx, PLUGIN_NEED_FRESH+itemId, true);
		PrefsTools.setBooleanPrefs(ctx,PLUGIN_NEW_MESSAGE+itemId+tribeid, hasNewMsg);
	}
	
	/**
	 * putStringSet and getStringSet exist from API level 11 (Honeycomb) on, so these two methods
	 * need that level at run time.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void setStringSetPrefs(Context context, String name, String key, Set<String> value) {
		SharedPreferences sp = context.getSharedPreferences(name,Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putStringSet(key, value);
		SharedPreferencesCompat.apply(editor);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static Set<String> getStringSetPrefs(Context context, String name, String key, Set<String> defaultValue){
		SharedPreferences sp = context.getSharedPreferences(name,Context.MODE_PRIVATE);
		// Returns defaultValue when the key is absent; the set returned by SharedPreferences
		// should not be modified in place, so callers copy it before changing it.
		return sp.getStringSet(key, defaultValue);
	}
	
}
