/*
 * Runs a one-time check of whether SQLite databases can be opened from the app's data directory
 * and records the result for isEnable. doJudge ignores a null context and every call after the
 * first, then hands doJudgeImpl to the thread pool, which calls the callback when it finishes.
 * doJudgeImpl looks for local_-prefixed copies of the listed WebView databases and tries opening
 * those names when any copy exists. Otherwise it tries a throwaway database and deletes it when
 * opening failed. isEnable reads false until a check has finished.
 */
package com.alibaba.mobileim.utility;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.io.File;

/**
 * 兼容问题判断管理
 */
public class WebViewCompatibleMgr {

	private static final String TAG = "WebViewCompatibleMgr";
	
	
	
	/**
	 * 需要检测的webview数据库
	 */
	public static final String[] DB_NAME_LIST = {
		"webview.db",
		"webviewCache.db",
		"webviewCookiesChromium.db",
		"webviewCookiesChromiumPrivate.db"
	};
	
	private static boolean mIsEnable = false;
	
	private static boolean mHasJudge = false;
	
	
	
	
	
	/**
	 * 判断结果的回调
	 */
	public interface WebViewJudgeCallback{
		public void onFinish(boolean result);
	}
	
	
	/**
	 * 开始判断
	 * @param context
	 */
	public static void doJudge(final Context context, final WebViewJudgeCallback callback){
		if(context == null){
			return;
		}
		if(mHasJudge){
			return;
		}
		// Set before the task is submitted, so a second call returns at once even while the first
		// check is still running, and a failed check is not run again.
		mHasJudge = true;
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
			
			@Override
			public void run() {
				doJudgeImpl(context, callback);
			}
		}, true);
		
		
	}
	
	public static boolean isEnable(){
		return mIsEnable;
	}
	
	
	/**
	 * 执行实际的判断
	 * @param context
	 * @param callback
	 */
	private static void doJudgeImpl(Context context, WebViewJudgeCallback callback){
		boolean isSafe = true;
		boolean hasBug = false;
		for(String dbName : DB_NAME_LIST){
			// The path is the parent of the files directory plus /databases/local_ plus the name,
			// while isOpenSuccess opens the plain name.
			if(new File(context.getFilesDir().getParentFile().getPath() + "/databases/local_" + dbName).exists() ){
				boolean result = isOpenSuccess(context, dbName);
				if(!result){
					isSafe = false;
				}
				// Marks that at least one copy exists, whatever the open result; any single failed
				// open makes the whole result false.
				hasBug = true;
			}
		}
		
		if(!hasBug){
			// Example: with no local_ files at all, the result depends only on whether this
			// database opens.
			isSafe = isOpenSuccess(context, "dumyDb");
			if(!isSafe){
				try {
					context.deleteDatabase("dumyDb");
				} catch (Throwable e) {
				}
			}
		}
		mIsEnable = isSafe;
		// The callback is called without a null check, so callers must pass one.
		callback.onFinish(isSafe);
	}
	
	
	/**
	 * 尝试打开数据库判断是否复现异常
	 * @param context
	 * @param dbName
	 */
	private static boolean isOpenSuccess(Context context, String dbName){
		if(TextUtils.isEmpty(dbName)){
			return false;
		}
		if(context == null){
			return false;
		}
		boolean result = true;
		SQLiteDatabase database = null;
		try{
			// openOrCreateDatabase creates the database when it is absent, and getVersion forces a
			// real read of it.
			database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
			database.getVersion();
		}catch(Throwable t){
			result = false;
			// Each failure is reported to TBS as the database name followed by " err".
			TBS.Adv.ctrlClicked(TAG, CT.Button, dbName+" err");
		}finally{
			if(database != null){
				try {
					database.close();
				} catch (Exception e) {
					WxLog.w(TAG, e);
				}
			}
		}
		 
		return result;
	}
}
