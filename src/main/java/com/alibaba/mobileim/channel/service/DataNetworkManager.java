/*
 * Tracks which kind of data connection the device has and pushes it to registered listeners as a
 * net_state system event. registerNetBroadCastReceiver must run first: it keeps the application
 * context, subscribes to connectivity broadcasts and reads the first type, and until then
 * currentType reports commu_null. Each broadcast is compared with the cached type, and only a real
 * change triggers searchActiveDataNetworkType, which stores the new type and notifies every
 * listener.
 */
package com.alibaba.mobileim.channel.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.util.WxLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Watches the data network and tells the listeners its type (WXType.WXCommuType) on every change.
 */
public class DataNetworkManager extends BroadcastReceiver {

    private static final String TAG = "DataNetworkManager";
    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still share one
     * instance.
     */
    private static DataNetworkManager sInstance;

    /**
     * Keyed by the caller's id (InetIOImpl passes the appId), so one id holds at most one
     * listener; the concurrent map lets notification iterate while listeners are added.
     */
    private final Map<Integer, IWXSysListener> mListeners = new ConcurrentHashMap<Integer, IWXSysListener>();
    private WXType.WXCommuType mCommuType = WXType.WXCommuType.commu_null;
    /**
     * Non-null only after registration, so it doubles as the flag that stops a second
     * registration.
     */
    private Context mContext;

    public static synchronized DataNetworkManager getInstance() {
        if (sInstance == null) {
            sInstance = new DataNetworkManager();
        }
        return sInstance;
    }

    public synchronized void registerNetBroadCastReceiver(Context context) {
        // Later calls return at once, so the receiver is registered at most once even with
        // different contexts.
        if (mContext != null) {
            return;
        }
        mContext = context.getApplicationContext();
        mContext.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Reads the type after registering, so a listener added later hears the actual state
        // instead of commu_null.
        mCommuType = currentType();
    }

    /**
     * The listener hears the current type at once; a listener under the same id is replaced.
     */
    public void addNetChangeListener(IWXSysListener listener, int id) {
        mListeners.put(id, listener);
        listener.onWXSysListener(WXType.WXSysEventType.net_state.getValue(), mCommuType.getValue());
    }

    public WXType.WXCommuType getCommuType() {
        return mCommuType;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Connectivity broadcasts can arrive without a change of type, for example several for the
        // same Wi-Fi; these are dropped here so listeners hear only real transitions.
        if (currentType() != mCommuType) {
            searchActiveDataNetworkType();
        }
    }

    /**
     * Reads the network type again and tells every listener.
     */
    public void searchActiveDataNetworkType() {
        WXType.WXCommuType type = currentType();
        mCommuType = type;
        WxLog.d(TAG, "commu type:" + type);
        for (IWXSysListener listener : mListeners.values()) {
            listener.onWXSysListener(WXType.WXSysEventType.net_state.getValue(), type.getValue());
        }
    }

    private WXType.WXCommuType currentType() {
        // Without a context, or without the service or an active network, the result falls through
        // to commu_null.
        ConnectivityManager cm = mContext == null ? null
                : (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return WXType.WXCommuType.commu_null;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return WXType.WXCommuType.commu_wifi;
        }
        String extra = info.getExtraInfo();
        // A mobile network whose extra info contains "wap" in any case, e.g. "3GWAP", counts as
        // WAP; every other connected non-Wi-Fi network is plain net.
        if (extra != null && extra.toLowerCase().contains("wap")) {
            return WXType.WXCommuType.commu_wap;
        }
        return WXType.WXCommuType.commu_net;
    }
}
