/*
 * Static helpers. logout recycles a fixed list of caches and managers; the other methods inspect
 * the caller's intent, installed packages and the running-task list. The task checks ask
 * ActivityManager.getRunningTasks for the top one or two tasks, compare package names, and return
 * false when the call throws, returns too few tasks, or finds no activity. The only shared state
 * is the public package-name field used by the install check.
 */
package com.alibaba.mobileim.ui.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.message.CloudConversationRecentMsgMgr;
import com.alibaba.mobileim.gingko.presenter.message.CloudTimeLineManager;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.gingko.presenter.pub.PPMTopManager;
import com.alibaba.mobileim.ui.chat.PushNotificationHandler;
import com.alibaba.mobileim.ui.system.manager.ChattingCacheManager;
import com.alibaba.mobileim.ui.tab.MainTabActivity;
import com.alibaba.mobileim.utility.BitmapCache;

import java.util.List;

public class Utility {
	/**
	 * Public and non-final, so callers can change which package isNotInstalledQianNiu tests.
	 */
	public static  String QIANNIU_PACKAGE="com.taobao.qianniu";
	private static final String TAG = "Utility";
	/***
	 * 退出登录时清除聊天界面缓存的一些消息
	 * @param context
	 */
	public static void logout(Context context){
		// Each manager is recycled in turn with nothing caught, so an exception stops the
		// remaining steps.
		ChattingCacheManager.getInstance().clear();
		PushNotificationHandler.recycle();
        BitmapCache.recycleCache();
        MtopServiceManager.getInstance().recycle();
        ScreenReceiver.getInstance().recycle();
        PPMTopManager.getInstance().recycle();
        CloudTimeLineManager.getInstance().recycleTimeLine();
        CloudConversationRecentMsgMgr.recycleMgr();
	}
	
	public static boolean isThirdAppActivity(Activity activity){
		boolean active = false;
		if(activity!=null){
			Intent intent = activity.getIntent();
			String action = intent.getAction();
			// True only when the launching intent's action equals "action_thirdApp"; a null
			// activity or empty action gives false.
			if(!TextUtils.isEmpty(action) && action.equals("action_thirdApp")){
				active = true;
			}
		}
		return active;
	}
	
	

	/**
	 * 判断用户是否安装包含action的intent 
	 * @param context
	 * @param action
	 * @return
	 */
	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		// Only activities that accept the default category are counted; an empty result gives
		// false.
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return resolveInfo.size() > 0;
	}
	
	/**
	 * 判断是否需要显示返回第三方的按钮
	 * @param context
	 * @param intent
	 * @return
	 */
	public static boolean needShowBackToThirdPartyBtn(Context context, Intent intent){
		// Both conditions must hold: the static flag on MainTabActivity is true, and the previous
		// task belongs to the package in the "caller" extra. The intent must carry extras, because
		// getExtras() is dereferenced directly.
		return MainTabActivity.sOpenByThirdParty && lastTaskIsThirdParty(context, intent.getExtras().getString("caller"));
	}
	
	/**
	 * 判断上一个taskStack是否第三方app
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static boolean lastTaskIsThirdParty(Context context, String packageName){
		if(TextUtils.isEmpty(packageName)){
			return false;
		}
		boolean isRetMe = false;
		// A short alias from the caller extra is replaced by a full package name before the
		// comparison.
		if("tbclient".equals(packageName))
			packageName = "com.taobao.taobao";
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = null;
		try {
			// If getRunningTasks throws, tasks stays null and the check below returns false.
			tasks = manager.getRunningTasks(2);
		} catch (Exception e) {
		}
        // Index 0 is the most recent task and index 1 the one beneath it, so exactly two entries
        // are needed to have a previous task to compare.
        if (tasks == null || tasks.size() != 2) {
            return false;
        }
        ActivityManager.RunningTaskInfo task = tasks.get(1);
        if (task != null && task.baseActivity != null) {
        	WxLog.d(TAG, task.baseActivity.getPackageName());
        	// Compares the package of the previous task's base (root) activity; when it matches
        	// the requested package, the result is true.
        	isRetMe =  TextUtils.equals(task.baseActivity.getPackageName(), packageName);
        }
        return isRetMe;
	}
	
	/**
	 * 上一个栈是否taobao或tmall
	 * @param context
	 * @return
	 */
	
	public static boolean lastTaskIsTaobaoOrTmall(Context context) {
		boolean isTaobaoOrTmall = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = null;
		try {
			tasks = manager.getRunningTasks(2);
		} catch (Exception e) {
		}
        if (tasks == null || tasks.size() != 2) {
            return false;
        }
        ActivityManager.RunningTaskInfo task = tasks.get(1);
        if (task != null && task.baseActivity != null) {
        	WxLog.d(TAG, task.baseActivity.getPackageName());
        	String topTaskName = task.baseActivity.getPackageName();
        	// Same two-task lookup as lastTaskIsThirdParty, but the base activity is matched
        	// against two fixed package names instead of one supplied by the caller.
        	isTaobaoOrTmall = TextUtils.equals(topTaskName, "com.taobao.taobao") || TextUtils.equals(topTaskName, "com.tmall.wireless");
        }
        return isTaobaoOrTmall;
    }
	
	public static boolean isNotInstalledQianNiu(Context context ){
		return !isAppAvilible(context,QIANNIU_PACKAGE);
	}
	
	/**
	 * A package counts when the package manager knows it; NameNotFoundException leaves packageInfo
	 * null, which gives false.
	 */
	public static boolean isAppAvilible(Context context,String pkgName){
		PackageInfo packageInfo = null;
		try {
			packageInfo=context.getPackageManager().getPackageInfo(pkgName, 0);
		}catch (PackageManager.NameNotFoundException e) {
		}
		if(packageInfo==null){
			return false;
		}else{
			return true;
		}
	}
	
	
	/**
	 * 判断当前(IM)是否在顶层
	 * @return 在顶层 true; 不在顶层,或者相关检查异常（发生异常，一般不会影响新消息的前后台展示和状态判断）返回false;
	 */
	public static boolean isTopActivity(Context context){
		if(context == null)
			return false;

		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		if(activityManager == null)
			return false;
		try {
			// Only the top task's top activity is checked, and it must belong to the fixed package
			// string; a null or empty list, or any exception, gives false.
			List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);

			if((runningTaskInfos != null) && (runningTaskInfos.size()>0)){
				if("com.alibaba.mobileim".equals(runningTaskInfos.get(0).topActivity.getPackageName())){
					return true;
				}
			}

		} catch (Exception e) {
			WxLog.w(TAG, e);
		}
		return false;
	}
}
