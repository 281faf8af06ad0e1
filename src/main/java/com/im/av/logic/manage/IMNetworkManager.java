/*
 * Tracks the device's active data connection as an IMCommuType and tells registered listeners when
 * it changes. init must run first: it stores the Context and ConnectivityManager and takes the
 * first reading into lastCommuType. start registers a receiver for connectivity broadcasts. Each
 * broadcast recomputes currentCommuType through fetchActiveDataNetworkType, then
 * notifyNetworkChanged calls listeners only if that differs from lastCommuType, and then copies it
 * over. Each reading also refreshes the last NetworkInfo and a location string, which is the SSID
 * on wifi or "mcc:mnc:lac:cid" on mobile.
 */
package com.im.av.logic.manage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.taobao.av.util.DeviceUtils;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Manager the service of network
 *
 */
public class IMNetworkManager {
	private static final String TAG = "IMNetworkManager";
	/**
	 * Created eagerly when the class loads, so getInstance returns this same object.
	 */
	private static IMNetworkManager instance = new IMNetworkManager();
	/**
	 * The type last delivered to listeners. init and getCurrentCommuType also overwrite it.
	 */
	private IMCommuType lastCommuType = IMCommuType.COMMU_NULL;
	/**
	 * Written only by the broadcast receiver, just before it calls notifyNetworkChanged.
	 */
	private IMCommuType currentCommuType = IMCommuType.COMMU_NULL;
	/**
	 * A Vector, so add, remove and get are each synchronized. Iteration in notifyNetworkChanged
	 * uses indexes, not an iterator.
	 */
	private List<IMNetworkChangedListener> networkChangedListeners = new Vector<IMNetworkChangedListener>();

	private ConnectivityManager mConnectionManager;
	private NetworkInfo mLastActiveNetWorkInfo;
	public NetworkInfo getLastActiveNetWorkInfo(){
		return mLastActiveNetWorkInfo;
	}
	// location: wifi->SSID, 3G/2G->(MCC:MNC:LAC:CID).
	private String mLocationInfo = "";
	// data network state.
	private DataNetworkReceiver mDataNetworkReceiver = new DataNetworkReceiver();

	/**
	 * Null until init. While it is null, start and stop do nothing, and
	 * fetchActiveDataNetworkType, getNetworkType, getSSID and getBaseStationInfo cannot work.
	 */
	private Context context;

	private IMNetworkManager() {
	}

	public static IMNetworkManager getInstance() {
		if (null == instance) {
			synchronized (IMNetworkManager.class) {
				instance = new IMNetworkManager();
			}
		}

		return instance;
	}

	public void init(Context context) {
		mConnectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.context = context;
		// Seeds lastCommuType with a real reading, so the first broadcast notifies listeners only
		// if the connection type actually differs from this reading.
		lastCommuType = fetchActiveDataNetworkType();
	}

	/**
	 * Each call builds and registers a new DataNetworkReceiver. Android typically delivers the
	 * current connectivity state on registration, which triggers an immediate reading.
	 */
	public void start() {
		if (null != context) {
			IntentFilter mNetworkStateIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			mDataNetworkReceiver = new DataNetworkReceiver();
			context.registerReceiver(mDataNetworkReceiver, mNetworkStateIntentFilter);
			if (DeviceUtils.isApkDebugable()) {
				Log.i(TAG, "@IMRecorderSDK registeredReceiver");
			}
		}
	}

	public void stop() {
		if (null != context) {
			try {
				// If no receiver is registered, unregisterReceiver throws
				// IllegalArgumentException, which is ignored here.
				context.unregisterReceiver(mDataNetworkReceiver);
			} catch (Exception ignore) {
			}
			// Listeners are dropped, so after a later start, callers must add them again.
			networkChangedListeners.clear();
			mDataNetworkReceiver = null;
			if (DeviceUtils.isApkDebugable()) {
				Log.i(TAG, "@IMRecorderSDK unregisterdReceiver");
			}
		}
	}

	/**
	 *get the lastCommuType,it record the lastCommuType,can't record stable net state.
	 */
	public IMCommuType getLastCommuType() {
		return lastCommuType;
	}

	/**
	 * get the currentCommuType
	 */
	public IMCommuType getCurrentCommuType() {
		// Because this writes lastCommuType, a broadcast that later finds the same type will not
		// notify listeners.
		lastCommuType = fetchActiveDataNetworkType();
		return lastCommuType;
	}

	/**
	 * add the network change listener
	 */
	public void addNetworkChangedListener(IMNetworkChangedListener listener) {
		// Removing first keeps the list free of duplicates; re-adding an existing listener moves
		// it to the end of the call order.
		networkChangedListeners.remove(listener);
		networkChangedListeners.add(listener);
	}

	/**
	 * invoke all the listeners when have network change event
	 */
	public void notifyNetworkChanged() {
		if (DeviceUtils.isApkDebugable()) {
			Log.d(TAG, "@IMRecorderSDK last commu Type:" + lastCommuType.getType() + "---current commu Type:" + currentCommuType.getType());
		}
		// Listeners are called only on a real change. Each receives the new type and the
		// NetworkInfo from the latest successful reading.
		if (null != networkChangedListeners && lastCommuType != currentCommuType) {
			for (int i = 0; i < networkChangedListeners.size(); i++) {
				IMNetworkChangedListener listener = networkChangedListeners.get(i);
				if (null != listener) {
					listener.changeNetwork(currentCommuType,mLastActiveNetWorkInfo);
				}
			}
			// Copying after the loop makes repeated broadcasts with the same type silent until the
			// type changes again.
			lastCommuType = currentCommuType;
		}
	}

	// broadcast receiver for network's change.
	private class DataNetworkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (null != intent) {
				if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
					// Other actions are ignored, although only the connectivity action is
					// registered.
					currentCommuType = fetchActiveDataNetworkType();
					if (DeviceUtils.isApkDebugable()) {
						Log.d(TAG, "@IMRecorderSDK searchCommuType = " + currentCommuType);
					}
					notifyNetworkChanged();
				}
			}
		}
	}

	/**
	 * 返回当前的网络类型，IMCommuType中的值 如：COMMU_CMNET等等
	 * 
	 * @return
	 */
	private IMCommuType fetchActiveDataNetworkType() {
		// Starts from COMMU_NULL and returns it if no ConnectivityManager can be obtained or no
		// active network is found. If the manager was never set, it is fetched through context.
		IMCommuType imCommuType = IMCommuType.COMMU_NULL;
		if (null == mConnectionManager) {
			mConnectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (mConnectionManager == null) {
				if (DeviceUtils.isApkDebugable()) {
					Log.d(TAG, "@IMRecorderSDK mConnectionManager fetchActiveDataNetworkType() is null!!!");
				}
				return imCommuType;
			}
		}
		NetworkInfo networkInfo = null;
		try {
			networkInfo = mConnectionManager.getActiveNetworkInfo();
		} catch (Exception e) {
			if (DeviceUtils.isApkDebugable()) {
				Log.e(TAG, e.toString());
			}
		}
		// On API 23 and above, a null active NetworkInfo is retried through getActiveNetwork and
		// getNetworkInfo.
		if (networkInfo == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Network activeNetwork = mConnectionManager.getActiveNetwork();
			if (activeNetwork != null) {
				networkInfo = mConnectionManager.getNetworkInfo(activeNetwork);
			} else {
				if (DeviceUtils.isApkDebugable()) {
					Log.d(TAG, "@IMRecorderSDK network in fetchActiveDataNetworkType is null!!!");
				}
			}
		}
		if (networkInfo != null) {
			int networkType = networkInfo.getType();
			// The info and the location string are updated only when a network is found; otherwise
			// they keep their previous values.
			mLastActiveNetWorkInfo = networkInfo;
			imCommuType = IMCommuType.COMMU_UNKNOWN;
			// Network types other than wifi and mobile stay COMMU_UNKNOWN, with a location such as
			// "unknown9" for type code 9.
			mLocationInfo = "unknown" + networkType;
			if (networkType == ConnectivityManager.TYPE_WIFI) {
				imCommuType = IMCommuType.COMMU_WIFI;
				mLocationInfo = getSSID();
			} else if (networkType == ConnectivityManager.TYPE_MOBILE) {
				String extraInfo = networkInfo.getExtraInfo();
				// Extra info is lowercased with the default locale and compared with each
				// constant's type string. For example, "CMWAP" becomes "cmwap" and maps to
				// COMMU_CMWAP.
				if (extraInfo != null && !"".equals(extraInfo)) {
					String strLowerCase = extraInfo.toLowerCase(Locale.getDefault());
					if (DeviceUtils.isApkDebugable()) {
						Log.d(TAG, "@IMRecorderSDK extraInfo = " + strLowerCase);
					}
					if (strLowerCase.equals(IMCommuType.COMMU_CMWAP.getType())) {
						imCommuType = IMCommuType.COMMU_CMWAP;
					} else if (strLowerCase.equals(IMCommuType.COMMU_UNIWAP.getType())) {
						imCommuType = IMCommuType.COMMU_UNIWAP;
					} else if (strLowerCase.equals(IMCommuType.COMMU_CTWAP.getType())) {
						imCommuType = IMCommuType.COMMU_CTWAP;
					} else if (strLowerCase.equals(IMCommuType.COMMU_3GWAP.getType())) {
						imCommuType = IMCommuType.COMMU_3GWAP;
					} else if (strLowerCase.equals(IMCommuType.COMMU_NET.getType())) {
						imCommuType = IMCommuType.COMMU_NET;
					} else if (strLowerCase.equals(IMCommuType.COMMU_3GNET.getType())) {
						imCommuType = IMCommuType.COMMU_3GNET;
					} else if (strLowerCase.equals(IMCommuType.COMMU_CMNET.getType())) {
						imCommuType = IMCommuType.COMMU_CMNET;
					} else if (strLowerCase.equals(IMCommuType.COMMU_UNINET.getType())) {
						imCommuType = IMCommuType.COMMU_UNINET;
					} else {
						// An unrecognised APN string falls back to COMMU_NET, the same result as
						// empty extra info.
						imCommuType = IMCommuType.COMMU_NET;
					}
				} else {
					imCommuType = IMCommuType.COMMU_NET;
				}
				// Mobile connections always take the base-station string as their location,
				// whichever APN matched.
				mLocationInfo = getBaseStationInfo();
			}
		} else {
			if (DeviceUtils.isApkDebugable()) {
				Log.d(TAG, "@IMRecorderSDK networkInfo in fetchActiveDataNetworkType() is null!!!");
			}
			imCommuType = IMCommuType.COMMU_NULL;
		}
		return imCommuType;
	}

	public String getLocationId() {
		return mLocationInfo;

	}

	// Current telephony network type (TelephonyManager.NETWORK_TYPE_*).
	public int getNetworkType() {
		// Requires init, since it reads the TelephonyManager through the stored context.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkType();
	}

	// Get WIFI SSID.
	private String getSSID() {
		// Returned unchanged if the wifi service or its connection info throws, e.g. when the
		// reading fails.
		String ssid = "emptyssid";
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (DeviceUtils.isApkDebugable()) {
				Log.i(TAG, "@IMRecorderSDK wifi ssid:bssid " + wifiInfo.getSSID() + ":" + wifiInfo.getBSSID());
			}
			ssid = wifiInfo.getSSID();
		} catch (Throwable e) {
		}
		return ssid;
	}

	// Get BaseStation Info.
	private String getBaseStationInfo() {
		TelephonyManager tm = null;
		int mcc = 0;
		int mnc = 0;
		try {
			tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String operator = tm.getNetworkOperator();
			// The operator string splits as three MCC digits followed by the MNC, e.g. "31026"
			// gives mcc 310 and mnc 26. A short or unparsable string leaves both values 0.
			mcc = Integer.parseInt(operator.substring(0, 3));
			mnc = Integer.parseInt(operator.substring(3));
		} catch (Throwable e) {
		}
		int lac = 0;
		int cid = 0;

		try {
			// A CDMA cell location selects the CDMA reading, whose network id and base station id fill the
			// lac and cid slots. A failed cast or a null location leaves both 0.
			Object cellLocation = tm.getCellLocation();
			if (cellLocation instanceof CdmaCellLocation) {
				CdmaCellLocation cl = (CdmaCellLocation) cellLocation;
				lac = cl.getNetworkId();
				cid = cl.getBaseStationId();
			} else {
				GsmCellLocation cl = (GsmCellLocation) cellLocation;
				lac = cl.getLac();
				cid = cl.getCid();
			}

		} catch (Throwable e) {
		}

		// Always yields four colon-joined integers, e.g. "310:26:0:0" when the cell location could
		// not be read.
		StringBuffer bs = new StringBuffer();
		bs.append(mcc).append(":").append(mnc).append(":").append(lac).append(":").append(cid);
		return bs.toString();
	}

}
