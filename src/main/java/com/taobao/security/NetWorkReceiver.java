/*
 * A broadcast receiver that, until markReady sets the static flag, checks connectivity on each
 * broadcast. If Wi-Fi or mobile is connected, it starts a background thread running j with this
 * receiver and the context. Once the flag is set, every later broadcast returns immediately.
 */
package com.taobao.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

public class NetWorkReceiver extends BroadcastReceiver {
	static boolean sReady = false;
	static Object sLock = new Object();

	/**
	 * Always returns true and sets the flag without taking sLock.
	 */
	static boolean markReady() {
		sReady = true;
		return true;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (sReady) {
			return;
		}
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			State wifi = null, tunnel = null;
			NetworkInfo netinfo = null;
			netinfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (netinfo != null) {
				wifi = netinfo.getState();
			}
			netinfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (netinfo != null) {
				tunnel = netinfo.getState();
			}
			// Both network types must report info, so a device lacking either one never starts the
			// thread.
			if (wifi == null || tunnel == null) {
				return;
			}

			if (State.CONNECTED != wifi && State.CONNECTED != tunnel) {
				return;
			}
			boolean ready;
			// The flag is read again under the lock just before the thread is started.
			synchronized (sLock) {
				ready = sReady;
			}

			if (!ready) {
				new Thread(new j(this, context)).start();
			}
		}
	}
}
