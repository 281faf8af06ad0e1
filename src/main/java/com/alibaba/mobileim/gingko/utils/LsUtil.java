/*
 * Replaces the launcher shortcut that opens the app's SplashActivity. It broadcasts an uninstall
 * for any shortcut with the same name and target, then an install with the app's icon resource,
 * and both broadcasts carry one shared launch intent.
 */
package com.alibaba.mobileim.gingko.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.alibaba.mobileim.R;

/**
 * 关于二楼的工具类
 *
 */

public class LsUtil{
	public static void addLsShortcut(Context context) {
		//第一步 定义好intent
		ComponentName comp = new ComponentName(context.getPackageName(), context.getPackageName() + ".SplashActivity");
		Intent shortcutIntent = new Intent();
		shortcutIntent.setComponent(comp);
		shortcutIntent.setAction(Intent.ACTION_MAIN);
		// CLEAR_TOP with SINGLE_TOP brings an existing SplashActivity to the top and delivers the
		// intent to it instead of stacking a new copy.
		shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutIntent.putExtra("shortcut_from_ls", true);
		
		//第二步 删除旧的快捷方式
		Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		//指定要删除的快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, 
			context.getResources().getString(R.string.ls)); 
		// Launchers match the shortcut to remove by name and intent, so both must equal what the
		// install step below sends.
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		context.sendBroadcast(shortcut);
		
		//第三步 广播通知桌面程序新增一个快捷方式
		shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT"); 
		// 快捷方式的标题 
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, 
				context.getResources().getString(R.string.ls)); 
		shortcut.putExtra("duplicate", false); //不允许重复创建
		// 快捷方式的图标 
		Parcelable icon = Intent.ShortcutIconResource.fromContext(context, 
			R.drawable.ls_shortcut); 
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon); 
		// 快捷方式点击后的响应 
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent); 
		
		shortcut.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.sendBroadcast(shortcut);
	}
}
