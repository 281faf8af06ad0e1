/*
 * Tracks the network type and signal strength and pushes each change to listeners stored under
 * integer keys. Registration fetches system services, subscribes to connectivity and RSSI
 * broadcasts plus telephony signal callbacks, then classifies the network and notifies. RSSI
 * broadcasts and signal callbacks both overwrite the single commuStrength field. Until
 * registerNetBroadCastReceiver runs, commuType keeps its initial commu_null.
 */
package com.alibaba.mobileim.channel.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.alibaba.mobileim.channel.constant.WXType.WXCommuType;
import com.alibaba.mobileim.channel.constant.WXType.WXSysEventType;
import com.alibaba.mobileim.channel.util.WxLog;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NetBroadCastReceiver extends BroadcastReceiver {

	private static final String TAG = NetBroadCastReceiver.class
			.getSimpleName();

	private ConnectivityManager manager;
	private WifiManager wifiManager;
	private WXCommuType commuType = WXCommuType.commu_null;
	private Context context;
	private TelephonyManager telManager;

	/**
	 * Keyed by the caller's integer, so adding under an existing key replaces that listener; the
	 * concurrent map lets the notify loops iterate while listeners are added or removed.
	 */
	private Map listeners = new ConcurrentHashMap();

	public NetBroadCastReceiver(Context context) {
		this.context = context;
	}

	public void registerNetBroadCastReceiver() {
		manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (telManager != null) {
			telManager.listen(strengthListener,
					PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}
		filter.addAction("android.net.wifi.RSSI_CHANGED");
		context.registerReceiver(this, filter);
		searchCommuType();
		// A second probe runs when the first finds no manager or no connected network.
		if (commuType.equals(WXCommuType.commu_null)) {
			searchCommuType();
		}
		notifyListener();
	}

	/**
	 * Must follow registerNetBroadCastReceiver; Android throws IllegalArgumentException when
	 * unregistering a receiver that was never registered.
	 */
	public void unRegisterNetBroadCastReceiver() {
		context.unregisterReceiver(this);
		if (telManager != null) {
			telManager.listen(strengthListener, PhoneStateListener.LISTEN_NONE);
		}
	}

	/**
	 * Sends the current type to the new listener before storing it, so it starts in sync; a
	 * RuntimeException from that call is printed and the listener is still added.
	 */
	public void addNetChangeListener(IWXSysListener listener, int i) {
		try {
			listener.onWXSysListener(WXSysEventType.net_state.getValue(), commuType.getValue());
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		WxLog.d(TAG, "listener hash" + listener.hashCode());
		listeners.put(i, listener);
	}

	public void removeNetChangeListener(int i) {
		listeners.remove(i);
	}

	/**
	 * No manager or no active network gives commu_null; commu_unknown remains when
	 * getActiveNetworkInfo throws, or when a connected network is neither wifi nor mobile.
	 */
	private void searchCommuType() {
		NetworkInfo info = null;
		WXCommuType type = WXCommuType.commu_unknown;
		if (manager != null) {
			try {
				info = manager.getActiveNetworkInfo();
				if (info != null
						&& (info.getState() == NetworkInfo.State.CONNECTING || info
								.getState() == NetworkInfo.State.CONNECTED)) {
				} else {
					type = WXCommuType.commu_null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (info != null) {
				int netType = info.getType();
				if (netType == ConnectivityManager.TYPE_WIFI) {
					type = WXCommuType.commu_wifi;
				} else if (netType == ConnectivityManager.TYPE_MOBILE) {
					String extraInfo = info.getExtraInfo();
					if (extraInfo != null && !"".equals(extraInfo)) {
						// Lowercasing makes the match case-insensitive, e.g. "CMWAP" becomes
						// "cmwap" and yields commu_wap; any other non-empty value, "#777"
						// included, yields commu_net.
						extraInfo = extraInfo.toLowerCase(Locale.getDefault());
						WxLog.d(TAG, "extraInfo = " + extraInfo);
						if (extraInfo.equals("cmwap")) {
							type = WXCommuType.commu_wap;
						} else if (extraInfo.equals("uniwap")) {
							type = WXCommuType.commu_wap;
						} else if (extraInfo.equals("ctwap")) {
							type = WXCommuType.commu_wap;
						} else if (extraInfo.equals("3gwap")) {
							type = WXCommuType.commu_wap;
						} else if (extraInfo.equals("#777")) {
							type = WXCommuType.commu_net;
						} else {
							type = WXCommuType.commu_net;
						}
					} else {
						type = WXCommuType.commu_net;
					}
				}
			}
		}else{
			type = WXCommuType.commu_null;
		}
		commuType = type;
		WxLog.d(TAG, "searchCommuType = " + commuType);
	}

	/**
	 * Connectivity actions reclassify and notify the type; RSSI actions reread wifi strength and
	 * notify strength; other actions are ignored.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			searchCommuType();
			notifyListener();
		}else if("android.net.wifi.RSSI_CHANGED".equals(action)){
			setWifiCommuStrength();
			notifyStrengthListener();
		}
	}

	/**
	 * Stores the current wifi RSSI, or -1 when there is no wifi manager, no connection info, or
	 * the lookup throws.
	 */
	private void setWifiCommuStrength(){
		if(wifiManager!=null){
			WifiInfo wifi = null;
			try {
				wifi = wifiManager.getConnectionInfo();
				if(wifi!=null){
					commuStrength = wifi.getRssi();
					return;
				}
			} catch (Exception e) {
			}
		}
		commuStrength = -1;
	}
	
	/**
	 * Written by both the wifi RSSI path and the telephony callback, so it holds whichever wrote
	 * last and listeners cannot tell the source apart.
	 */
	int commuStrength ;

	/**
	 * Sends commuStrength as a net_strength event to each listener; a listener's RuntimeException
	 * is printed and the loop continues.
	 */
	final void notifyStrengthListener() {
		Iterator iterator = listeners.values().iterator();
		while (iterator.hasNext()) {
			IWXSysListener l = (IWXSysListener) iterator.next();
			try {
				l.onWXSysListener(WXSysEventType.net_strength.getValue(), commuStrength);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void notifyListener() {
		Iterator iterator = listeners.values().iterator();
		while (iterator.hasNext()) {
			IWXSysListener l = (IWXSysListener) iterator.next();
			try {
				l.onWXSysListener(WXSysEventType.net_state.getValue(), commuType.getValue());
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies the GSM signal strength into commuStrength and notifies; when signalStrength is null,
	 * the previous value is sent again.
	 */
	private PhoneStateListener strengthListener = new PhoneStateListener() {
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			if(signalStrength!=null){
				commuStrength = signalStrength.getGsmSignalStrength();
			}
			notifyStrengthListener();
		}
	};

}
