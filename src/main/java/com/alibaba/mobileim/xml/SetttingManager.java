/*
 * Keeps app-wide settings in a shared preferences file named by sharedPrefsName and per-user
 * settings in a second file whose name comes from the encoded user id. The static methods use the
 * app-wide file, which is opened once when the class is initialised and is null if
 * AppManager.appContext was not yet set then. An instance needs setUserId before its other methods
 * do anything: until then setters return without writing and getters return fixed fallbacks. Each
 * write commits at once, and integer settings are stored as decimal strings and parsed back with
 * new Integer.
 */
package com.alibaba.mobileim.xml;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.alibaba.mobileim.model.AppManager;
import com.alibaba.mobileim.util.DES;

import java.io.File;

public class SetttingManager {
	private static String sharedPrefsName = "system";//系统设置
	public static final String KEY_TITLE = "Title";
	public static final String KEY_SHAKE_NOTICE = "Shake_Notice";
	public static final String KEY_SOUND_NOTICE = "Sound_Notice"; // 声音
	public static final String KEY_AUTO_LOGIN="Auto_Login";
	public static final String KEY_EACCOUNT_FLAG="EAccount_Flag";
	public static final String KEY_MESSAGE_SHOW_TYPE = "Message_Show_Type";
	public static final String KEY_VERIFY_TYPE = "Verify_Type";
	public static final String KEY_DELETE_ALL_MSG = "Delete_All_Msg"; // 删除聊天,消息记录
	public static final String KEY_BACKCOLOR_SHOW_TYPE = "BackColor_Show_Type"; // 背景颜色
	public static final String KEY_BACK_OPERATION = "Back_Operation";
	public static final String KEY_OLD_APP_DELETE_CANCELLED = "Old_App_Delete_Cancelled"; // 旧版APP删除取消
	public static final String KEY_LATEST_OM_VERSION_PREFIX = "Lateset_OM_Version_"; // 最新版本
	private static SharedPreferences globalPrefs = createGlobalPrefs();
	public  boolean enabled=true;
	private Context  context;
	private String prefsFileName;
	private SharedPreferences prefs;
	private String userId;
	
	public SetttingManager(Context context)
	{
		this.context=context;
	}
	
  
  
	/**
	 * Stored under the prefix plus the user id, so each user has a separate entry; a null id or
	 * version writes nothing.
	 */
	public static void setLatestOMVersion(String userId,String latestVersion){
		if (userId == null || latestVersion==null) return;
		Editor editor=globalPrefs.edit();
		editor.putString(KEY_LATEST_OM_VERSION_PREFIX+userId,latestVersion);
		editor.commit();
	}
	
	/**
	 * Builds the same file name as setUserId and deletes that XML file from the app's shared_prefs
	 * folder; any exception, such as from a null userId, is printed and swallowed.
	 */
	public static void deletePrefsFile(String userId){
		try{
			String prefsFileName = "T"+DES.encode(userId.getBytes());
			File f=new File("/data/data/com.alibaba.mobileim/shared_prefs/"+prefsFileName+".xml");
			f.delete();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null both for a null user id and for a user with no stored version.
	 */
	public static String getLatestOMVersion(String userId){
		String version=null;
		if(userId==null){
			return version;
		}
		return globalPrefs.getString(KEY_LATEST_OM_VERSION_PREFIX+userId, version);
	}
	
	 
	
	public static void setAutoLogin(boolean autoLogin){
		if(globalPrefs!=null){
			Editor editor=globalPrefs.edit();
			editor.putBoolean(KEY_AUTO_LOGIN,autoLogin);
			editor.commit();
			}
	}
	
	public static void setOldAppDeleteCancelled(boolean oldAppDeleteCancelled){
		Editor editor=globalPrefs.edit();
		editor.putBoolean(KEY_OLD_APP_DELETE_CANCELLED,oldAppDeleteCancelled);
		editor.commit();
	}
	
	
	/**
	 * Returns true both when the app-wide file is missing and when the key was never written.
	 */
	public static boolean isAutoLogin(){
		if(globalPrefs==null)return true;
		boolean autoLogin=globalPrefs.getBoolean(KEY_AUTO_LOGIN, true);
		return autoLogin;
	}
	
	public static boolean isOldAppDeleteCancelled(){
		boolean oldAppDeleteCancelled = globalPrefs.getBoolean(KEY_OLD_APP_DELETE_CANCELLED, false);
		return oldAppDeleteCancelled;
	}
	
	private static SharedPreferences createGlobalPrefs() {
		if(AppManager.appContext != null)
			return AppManager.appContext.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);
		return null;
	}
	
	public void setVerifyType(int verifyType) {
		if(userId == null) return;
		
		Editor editor=prefs.edit();
		editor.putString(KEY_VERIFY_TYPE, (new Integer(verifyType)).toString());
		editor.commit();
	}
	
	/**
	 * userId must be non-null, since its bytes are encoded into the file name. Only absent keys
	 * are seeded: message show type gets "2" and verify type "0", so later getters read those
	 * rather than their own defaults. The app-wide auto-login flag is copied in on every call.
	 */
	public void setUserId(String userId)
	{
		this.userId=userId;
		prefsFileName = "T"+DES.encode(userId.getBytes());
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);	
		Editor editor=prefs.edit();
		String messageType = prefs.getString(KEY_MESSAGE_SHOW_TYPE,
				"-1");
		if (messageType.equals("-1")) {
			editor.putString(KEY_MESSAGE_SHOW_TYPE, "2"); 
		}
		String verifyType = prefs.getString(KEY_VERIFY_TYPE, "-1");
		if (verifyType.equals("-1")) {
			editor.putString(KEY_VERIFY_TYPE, "0");
		}
		boolean autoLogin=isAutoLogin();
		editor.putBoolean(KEY_AUTO_LOGIN, autoLogin);
		editor.commit();
	}
	
	
	public void setSoundNotice(boolean soundNotice){
		if(userId==null)return;
		Editor editor=prefs.edit();
		editor.putBoolean(KEY_SOUND_NOTICE, soundNotice);
		editor.commit();
	}
	
	/**
	 * Returns true without reading the enabled field.
	 */
	public boolean isEnabled(){
		return true;
	}
	
	public void setMessageShowType(int messageShowType)
	{
		if(userId==null)return;
		Editor editor=prefs.edit();
		editor.putString(KEY_MESSAGE_SHOW_TYPE, (new Integer(messageShowType)).toString());
		editor.commit();
	}
	
	public void setShakeNotice(boolean shakeNotice){
		if(userId==null)return;
		Editor editor=prefs.edit();
		editor.putBoolean(KEY_SHAKE_NOTICE, shakeNotice);
		editor.commit();
	}
	
	/**
	 * Without a user this returns false, while a user with nothing stored gets true; isShakeNotice
	 * follows the same rule.
	 */
	public boolean isSoundNotice() {

		if (userId == null)
			return false;

		return prefs.getBoolean(KEY_SOUND_NOTICE, true);
	}
	
	public void setBackOperation(int operation) {
		if (userId == null)
			return;
		Editor editor = prefs.edit();
		editor.putString(KEY_BACK_OPERATION, (new Integer(operation)).toString());
		editor.commit();
	}
	
	
	public boolean isShakeNotice(){
		if(userId==null)return false;
		return prefs.getBoolean(KEY_SHAKE_NOTICE, true);
	}
	
	
	/**
	 * Falls back to 1 when no user is set; a stored value that is not a decimal integer makes new
	 * Integer throw NumberFormatException.
	 */
	public int getVerifyType() {
		if (userId == null)
			return 1;
		String v = prefs.getString(KEY_VERIFY_TYPE, "1");
		return new Integer(v);
	}
	
	/**
	 * Without a user this returns 1, while a user whose file lacks the key gets 2.
	 */
	public int getMessageShowType()
	{
		if(userId==null)return 1;
		String d=prefs.getString(KEY_MESSAGE_SHOW_TYPE,"2");
		return new Integer(d);
	}
	
	/**
	 * Without a user this returns 1, while a user with no stored back operation gets 0.
	 */
	public int getBackOperation() {
		if (userId == null)
			return 1;
		String d = prefs.getString(KEY_BACK_OPERATION, "0");
		return new Integer(d);
	}
}
