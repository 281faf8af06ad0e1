/*
 * Sends commands to TooltipService through startService intents, each carrying an integer
 * "command" extra and, for two of them, a "data" extra. closeTooltip also clears
 * MonitorReceiver.startMonitor before it sends.
 */
package com.alibaba.mobileim.appmonitor.tiptool;

import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.appmonitor.MonitorReceiver;

public class TooltipUtil {
	public static void register(Context context,String pluginName){
		Intent intent = new Intent(context, TooltipService.class);
		intent.putExtra("command", 100);
		intent.putExtra("data", pluginName);
		context.startService(intent);
	}
	
	public static void receMessage(Context context,AlertMsg msg){
		Intent intent = new Intent(context, TooltipService.class);
		intent.putExtra("command", 4);
		// putExtra accepts an AlertMsg only as a Parcelable or Serializable, so the service
		// receives a copy through the intent.
		intent.putExtra("data", msg);
		context.startService(intent);
	}
	
	public static void closeTooltip(Context context){
		MonitorReceiver.startMonitor = false;
		Intent intent = new Intent(context, TooltipService.class);
		intent.putExtra("command", 2);
		context.startService(intent);
	}
}
