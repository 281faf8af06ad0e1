/*
 * Builds intents that open chat screens: a one-to-one chat from the IM kit, a tribe chat with
 * CLEAR_TOP, and ChattingWithoutChatheadActivity. When the context is an Activity, each builder
 * copies the caller, sampleCaller and backtip string extras from that activity's launching intent.
 * Contexts that are not an Activity get the intent with no copied extras.
 */
package com.alibaba.mobileim.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.utility.AccountInfoTools;

public class ChattingUtil {

	/**
	 * 获取IMKit定制聊天页面Intent
	 * 
	 * @param cvsId 会话id，前8位用于取appkey
	 * @return 定制过的Intent
	 */
	public static Intent getP2PIntent(Context context, String cvsId) {
		// The app key is taken from the first 8 characters, so a cvsId shorter than that makes
		// substring throw.
		String appkey = cvsId.substring(0, 8);
		Intent chattingActivityIntent = WangXinApi.getInstance().getIMKit()
				.getChattingActivityIntent(AccountUtils.getShortUserID(cvsId), AccountInfoTools.getAppKey(appkey));
		// Extras are copied only from an Activity's own launching intent.
		if (context instanceof Activity) {
			Intent initIntent = ((Activity) context).getIntent();
			if (initIntent.hasExtra("caller")) {
				chattingActivityIntent.putExtra("caller", initIntent.getStringExtra("caller"));
			}
			if (initIntent.hasExtra("sampleCaller")) {
				chattingActivityIntent.putExtra("sampleCaller", initIntent.getStringExtra("sampleCaller"));
			}
			if (initIntent.hasExtra("caller")) {
				chattingActivityIntent.putExtra("caller", initIntent.getExtras().getString("caller"));
			}
			if (initIntent.hasExtra("backtip")) {
				chattingActivityIntent.putExtra("backtip", initIntent.getExtras().getString("backtip"));
			}
		}
		return chattingActivityIntent;
	}

	/**
	 * 获取IMKit定制群聊天页面Intent
	 * 
	 * @param cvsId 会话id，去掉"tribe"前缀即为群id
	 * @return 定制过的Intent
	 */
	public static Intent getTribeIntent(Context context, String cvsId) {
		// Every "tribe" substring is removed and the rest parsed as a long, so "tribe12345"
		// becomes 12345. A non-numeric remainder throws NumberFormatException.
		Intent chattingActivityIntent = WangXinApi.getInstance().getIMKit()
				.getTribeChattingActivityIntent(Long.valueOf(cvsId.replace("tribe", "")));
		// With CLEAR_TOP, an existing tribe chat activity is reused and any activities above it
		// are closed.
		chattingActivityIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (context instanceof Activity) {
			Intent initIntent = ((Activity) context).getIntent();
			if (initIntent.hasExtra("caller")) {
				chattingActivityIntent.putExtra("caller", initIntent.getStringExtra("caller"));
			}
			if (initIntent.hasExtra("sampleCaller")) {
				chattingActivityIntent.putExtra("sampleCaller", initIntent.getStringExtra("sampleCaller"));
			}
			if (initIntent.hasExtra("caller")) {
				chattingActivityIntent.putExtra("caller", initIntent.getExtras().getString("caller"));
			}
			if (initIntent.hasExtra("backtip")) {
				chattingActivityIntent.putExtra("backtip", initIntent.getExtras().getString("backtip"));
			}
		}
		return chattingActivityIntent;
	}	
	
	
	/**
	 * 获取IMKit定制聊天Activity，不带有ChatHead
	 */
	public static Intent getIntent(Context context) {
		// Explicit intent to the local activity; no conversation id is attached here.
		Intent chattingActivityIntent = new Intent(context, ChattingWithoutChatheadActivity.class);
		if (context instanceof Activity) {
			Intent initIntent = ((Activity) context).getIntent();
			if (initIntent.hasExtra("caller")) {
				chattingActivityIntent.putExtra("caller", initIntent.getStringExtra("caller"));
			}
			if (initIntent.hasExtra("sampleCaller")) {
				chattingActivityIntent.putExtra("sampleCaller", initIntent.getStringExtra("sampleCaller"));
			}
			if (initIntent.hasExtra("caller")) {
				chattingActivityIntent.putExtra("caller", initIntent.getExtras().getString("caller"));
			}
			if (initIntent.hasExtra("backtip")) {
				chattingActivityIntent.putExtra("backtip", initIntent.getExtras().getString("backtip"));
			}
		}
		return chattingActivityIntent;
	}

}
