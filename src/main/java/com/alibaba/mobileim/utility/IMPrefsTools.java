/*
 * Static helpers over Android SharedPreferences. Most typed getters and setters share one default
 * file, "ywPrefsTools", opened in private mode on first use and kept in a static field. Writes go
 * through SharedPreferencesCompat.apply. getPreferences keeps a separate cache of other named
 * files. First-login tracking combines a boolean preference with two marker files on external
 * storage. A login counts as seen if either the preference or any marker says so.
 */
package com.alibaba.mobileim.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.util.SharedPreferencesCompat;
import com.alibaba.wxlib.util.WXFileTools;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

public class IMPrefsTools {
	public static boolean isAsync = true;
    public static final String ACCOUNT = "account";
    public static final String CURRENT_OPEN_GROUP = "current_open_group";
    public static final String REPLYBAR_SELECTED_SMILY = "replybar_selected_smily";
    public static final String REPLYBAR_SELECTED_SMILY_PAGE = "replybar_selected_smily_page";
    public static final String REPLYBAR_SELECTED_GIF_PAGE = "replybar_selected_gif_page";
    public static final String HAS_LOGIN_OUT = "hasLoginOut";// 判定是否退出过登录
    public static final String SHOW_TRIBE_MEMBER_NICK = "showTribeMemberNick";
    public static final String CUSTOM_SETTINGS_KEY_SET = "customSettingsKeySet";
    public static final String LAST_GET_ALL_SETTINGS_TIME = "lastGetAllSettingsTime";
    public static final String CONTACTS_SYNC_STATE = "contacts_sync_state";//通讯录同步状态
    public static final String LAST_AUTO_SYNC_RECENT_CONTACT = "lastAutoSyncRecentContact";//上次自动同步的时间点
    
    /**
     * 登录成功设备地址
     */
    public static final String LOGIN_SUCCESS_ADDRESS = "login_success_address";
    /**
     * 登录uuid
     */
    public static final String LOGIN_UUID = "login_uuid";

    /**
     * Cache of named preference files keyed by name, filled on first request and never cleared.
     */
    private static final HashMap<String, SharedPreferences> sSharedPrefs = new HashMap<String, SharedPreferences>();
    private static final String IS_FIRST_LOGIN = "isFirstLogin";
    private static final String FIRST_LOGIN_FILE_NAME = "firstLogin";

    private static final String TTID_TIME = "ttid_time";
    
    /**
	 * 反馈菜单中反馈账号name
	 */
	public static final String FEEDBACK_ACCOUNT_NAME = "FeedbackAccountName";
	
	/**
	 * 反馈菜单中反馈账号id
	 */
	public static final String FEEDBACK_ACCOUNT = "FeedbackAccount";
	
	/**
	 * 反馈菜单中上一次反馈时间
	 */
	public static final String FEEDBACK_LAST_TIME = "FeedbackLastTime";
	
	/**
	 * 反馈菜单中联系方式
	 */
	public static final String FEEDBACK_CONTACT = "FeedbackContact";
	
	/**
	 * 反馈菜单中自定义信息
	 */
	public static final String FEEDBACK_CUTSTOM_INFO = "FbCustomInfo";
	/**
	 * 反馈菜单中是否显示对话框
	 */
	public static final String FEEDBACK_CONTACT_SHOW_DIALOG = "FbShowDialog";
    private static SharedPreferences defalultSprefs = null;

    //按名称获取并缓存Preferences
    public static SharedPreferences getPreferences(Context context, String prefId) {

    	SharedPreferences preferences = null;

        // After the first lookup for a prefId, later calls return the cached instance and the
        // passed context is not used.
        if (sSharedPrefs.get(prefId) != null) {
            preferences = sSharedPrefs.get(prefId);
        } else {
        	preferences = context.getSharedPreferences(prefId, Context.MODE_PRIVATE);
            sSharedPrefs.put(prefId, preferences);
        }
        return preferences;
    }

    private static SharedPreferences getDefaultPreferences(Context context) {
    	SharedPreferences preferences = null;
        // The context is used only on the first call. Every later call returns the same instance.
        if (defalultSprefs != null) {
            preferences = defalultSprefs;
        } else {
            defalultSprefs = context.getSharedPreferences("ywPrefsTools", Context.MODE_PRIVATE);
            preferences = defalultSprefs;
        }
        return preferences;
    }

    public static void setLongPrefs(final Context context, final String prefsKey, final long prefsValue) {
        SharedPreferences sprefs = getDefaultPreferences(context);
        SharedPreferences.Editor editor = sprefs.edit();
        editor.putLong(prefsKey, prefsValue);
        SharedPreferencesCompat.apply(editor);
    }

    public static long getLongPrefs(Context context, String prefsKey) {
        return getLongPrefs(context, prefsKey, 0);
    }

    public static long getLongPrefs(Context context, String key, long defValue) {
    	SharedPreferences sprefs = getDefaultPreferences(context);
        return sprefs.getLong(key, defValue);
    }

    // boolean setting
    public static void setBooleanPrefs(final Context context, final String prefKey, final boolean prefVal) {
        SharedPreferences sprefs = getDefaultPreferences(context);
        SharedPreferences.Editor editor = sprefs.edit();
        editor.putBoolean(prefKey, prefVal);
        SharedPreferencesCompat.apply(editor);
    }

    public static boolean getBooleanPrefs(Context context, String key) {
        return getBooleanPrefs(context, key, false);
    }

    public static boolean getBooleanPrefs(Context context, String key, boolean defValue) {
        SharedPreferences sprefs = getDefaultPreferences(context);
        return sprefs.getBoolean(key, defValue);
    }

    // String settings
    public static boolean setStringPrefs(final Context context, final String prefsKey, final String prefsValue) {
        boolean result = false;
        // An empty key or null value writes nothing and returns false. Otherwise the result of
        // SharedPreferencesCompat.apply is returned.
        if (!TextUtils.isEmpty(prefsKey) && prefsValue != null) {
            SharedPreferences sprefs = getDefaultPreferences(context);
            SharedPreferences.Editor editor = sprefs.edit();
            editor.putString(prefsKey, prefsValue);
            result = SharedPreferencesCompat.apply(editor);
        }
        return result;
    }

    public static String getStringPrefs(Context context, String key) {
        // Missing keys read as an empty string, not null.
        return getStringPrefs(context, key, "");
    }

    public static String getStringPrefs(Context context, String key, String defValue) {
        SharedPreferences sprefs = getDefaultPreferences(context);
        return sprefs.getString(key, defValue);
    }

    public static void removePrefs(Context context, String key) {
        SharedPreferences sprefs = getDefaultPreferences(context);
        SharedPreferences.Editor editor = sprefs.edit();
        // Removes the key only from the default file, not from files opened through
        // getPreferences.
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    // int setting
    public static void setIntPrefs(final Context context, final String key, final int value) {
        SharedPreferences sprefs = getDefaultPreferences(context);
        SharedPreferences.Editor editor = sprefs.edit();
        editor.putInt(key, value);
        SharedPreferencesCompat.apply(editor);
    }

    public static int getIntPrefs(Context context, String key) {
        return getIntPrefs(context, key, 0);
    }

    public static int getIntPrefs(Context context, String key, int defValue) {
        SharedPreferences sprefs = getDefaultPreferences(context);
        return sprefs.getInt(key, defValue);
    }

    static void setFirstLogin(final Context context) {
        SharedPreferences sprefs = getDefaultPreferences(context);
        SharedPreferences.Editor editor = sprefs.edit();
        // Stores false, so isFirstLogin returns false from now on without checking marker files.
        editor.putBoolean(IS_FIRST_LOGIN, false);
        SharedPreferencesCompat.apply(editor);
        // Markers are written only when external storage is available, leaving the preference as
        // the only record otherwise.
        if(WXFileTools.isSdCardAvailable()) {
        	try {
				createFirstLoginFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }

	private static void createFirstLoginFile() {
		try {
            // Marker under the directory from StorageConstant.getFilePath().
            File firstLoginFileN = new File(StorageConstant.getFilePath(),
                    FIRST_LOGIN_FILE_NAME);
            if (!firstLoginFileN.exists()) {
                File firstFileFolder = new File(StorageConstant.getFilePath());
                if (!firstFileFolder.exists()) {
                    firstFileFolder.mkdirs();
                }
                firstLoginFileN.createNewFile();
            }

            // Second marker under StorageConstant.ROOT in a .sys folder. isFirstLogin checks both
            // locations.
            File firstLoginFileO = new File(StorageConstant.ROOT + "/.sys/"
                    + FIRST_LOGIN_FILE_NAME);
            if (!firstLoginFileO.exists()) {
                File firstFileFolderO = new File(StorageConstant.ROOT + "/.sys/");
                if (!firstFileFolderO.exists()) {
                    firstFileFolderO.mkdirs();
                }
                firstLoginFileO.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    static boolean isFirstLogin(final Context context) {
    	IMUtil.checkProcess();
        SharedPreferences sprefs = getDefaultPreferences(context);
        // A missing key reads as true, so an install that has never called setFirstLogin reports a
        // first login.
        boolean isFirstLogin = sprefs.getBoolean(IS_FIRST_LOGIN, true);
        if(isFirstLogin && WXFileTools.isSdCardAvailable()) {
        	File firstLoginFileN = new File(StorageConstant.getFilePath(), FIRST_LOGIN_FILE_NAME);
        	File firstLoginFileO = new File(StorageConstant.ROOT + "/.sys/" + FIRST_LOGIN_FILE_NAME);
        	if(isFirstLogin) {
        		// Either marker file is enough to mark a login as already seen, even when the
        		// preference was cleared.
        		if(firstLoginFileN.exists()) {
        			isFirstLogin = false;
        		}
        		if(firstLoginFileO.exists()) {
        			isFirstLogin = false;
        		}
        	}
        }
        // Whenever false is returned, an attempt is made to create any missing marker.
        if(!isFirstLogin) {
        	createFirstLoginFile();
        }
        return isFirstLogin;
    }

	public static void setUpdateClientInfoValue(Context context,String value){
		SharedPreferences sprefs = getDefaultPreferences(context);
        SharedPreferences.Editor editor = sprefs.edit();
        editor.putString(UPDATE_CLIENT_INFO, value);
        SharedPreferencesCompat.apply(editor);
	}
	
	public static String getUpdateClientInfoValue(Context context){
		return getDefaultPreferences(context).getString(UPDATE_CLIENT_INFO,"");
	}
	/**
	 * A compile-time constant, so using it in the methods above its declaration is valid.
	 */
	private static final String UPDATE_CLIENT_INFO = "UpdateClientInfo";
	
	//保存Set类型sharedPrefs接口
	public static void setStringSetValue(Context context, String key, Set<String> value) {
		SharedPreferences sprefs = getDefaultPreferences(context);
	    SharedPreferences.Editor editor = sprefs.edit();
	    editor.putStringSet(key, value);
	    SharedPreferencesCompat.apply(editor);
	}
	
	//获取Set类型sharedPrefs接口
	public static Set<String> getStringSetValue(Context context, String key) {
		// Returns null, not an empty set, when the key is absent.
		return getDefaultPreferences(context).getStringSet(key, null);
	}
}
