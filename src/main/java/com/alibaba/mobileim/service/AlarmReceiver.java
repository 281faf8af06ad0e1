/*
 * Keeps the device waking up periodically while a network is available. startAwake arms a
 * repeating wake-up alarm that broadcasts back to this receiver. Each broadcast then holds a short
 * wake lock, or cancels the alarm when there is no active network. Static fields share the alarm's
 * PendingIntent, two wake locks and the last network state, so acquireLoginWakeLock does anything
 * only after at least one alarm broadcast has created the locks and seen a network.
 */
package com.alibaba.mobileim.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.util.Log;

import java.util.logging.Level;

import unnamed.LogManager;

public class AlarmReceiver extends BroadcastReceiver {
	private static PendingIntent alarmIntent;
	private static PowerManager.WakeLock loginWakeLock;
	private static PowerManager.WakeLock tempWakeLock;
	private static boolean networkConnected = false;
	
	public static void startAwake(Context context){
		LogManager.getInstance().getLogger().log(Level.INFO, "startAwake");
		Intent intent = new Intent(context, AlarmReceiver.class);
		alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// The first fire is 10 minutes from now, then every 600000 ms; RTC_WAKEUP wakes the device
		// if it is asleep.
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+10*60*1000, 10*60*1000, alarmIntent);
	}
	
	public static void stopAwake(Context context){
		if(alarmIntent!=null){
			LogManager.getInstance().getLogger().log(Level.INFO, "stopAwake");
			AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			alarmMgr.cancel(alarmIntent);
			// Cancelling the PendingIntent as well as the alarm makes it unusable. alarmIntent
			// itself stays non-null afterwards.
			alarmIntent.cancel();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(context==null) return;
		LogManager.getInstance().getLogger().log(Level.INFO, "awake onReceive");
		
		// The locks are created on the first broadcast and reused after that; until then both stay
		// null.
		if(loginWakeLock == null){
			PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			loginWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WXWakeLock");
			tempWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WXWakeLock");
			// Without reference counting, one release frees the lock however many acquires came
			// before it.
			loginWakeLock.setReferenceCounted(false);
			tempWakeLock.setReferenceCounted(false);
		}
		
		ConnectivityManager connectivityMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNet = connectivityMgr.getActiveNetworkInfo();
		// Any non-null active network counts as connected; its connection state is not inspected.
		networkConnected = (activeNet != null) ? true : false;
		if(networkConnected){
			// The timeout lets the lock expire by itself after 3000 ms, so no release is needed.
			tempWakeLock.acquire(3000);
			Log.i("AlarmReceiver", "acquire temp WakeLock for 3seconds.");
		}else {
			//网络已全断，取消唤醒
			if(intent!=null){
				if(alarmIntent!=null){
					AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
					alarmMgr.cancel(alarmIntent);
					alarmIntent.cancel();
				}
			}
		}
	}
	
	public static void acquireLoginWakeLock(){
		if(loginWakeLock!=null && !loginWakeLock.isHeld() && networkConnected){
			// The 60000 ms timeout ends the lock after a minute even if releaseLoginWakeLock is
			// never called.
			loginWakeLock.acquire(60000);
			Log.i("AlarmReceiver", "acquire login wakelock");
		}
	}
	
	public static void releaseLoginWakeLock(){
		if(loginWakeLock!=null && loginWakeLock.isHeld()){
			Log.i("AlarmReceiver", "release login wakelock");
			loginWakeLock.release();
		}
	}

}
