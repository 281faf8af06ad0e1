/*
 * Tracks the device's data connection type in a single shared instance. init registers a
 * connectivity receiver and records the starting type. Each connectivity broadcast queries the
 * active network again, notifies the registered listeners when the type differs from the last one,
 * and passes the type code to SysUtil for the TCP layer. Each query also refreshes a location
 * string that getLocationId returns: the Wi-Fi SSID, or a mcc:mnc:lac:cid base-station string on
 * mobile. With no listeners registered, a broadcast restarts TCMSService instead; recycle
 * unregisters the receiver and clears the listeners.
 */
package com.alibaba.tcms.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.alibaba.tcms.service.TCMSService;
import com.alibaba.tcms.track.SdkBaseInfoHelper;
import com.alibaba.tcms.utils.PushLog;
import com.alibaba.wxlib.log.BaseLog;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.wxlib.util.SysUtil;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网络管理，监听网络，然后通知相关程序处理网络情况。
 *
 */
public class NetworkManager {

    private static final String TAG = "NetworkManager";

    /**
     * Created eagerly when the class loads, and the private constructor allows no other instance.
     */
    private static NetworkManager instance = new NetworkManager();

    private ConnectivityManager mConnectionManager;
    static int counter = 0;
    private DataNetworkReceiver mDataNetworkReceiver = new DataNetworkReceiver();
    private Context context;

    /**
     * lastCommuType is the type last reported to listeners, and currentCommuType is the one the
     * receiver queried most recently; notifyNetworkChanged compares the two.
     */
    private CommuType lastCommuType = CommuType.COMMU_NULL; // 上次网络类型
    private CommuType currentCommuType = CommuType.COMMU_NULL; // 当前查询的网络类型

    /**
     * A copy-on-write list lets listeners be added from other threads while a notification loop is
     * reading it.
     */
    private List<NetworkChangedListener> networkChangedListeners = new CopyOnWriteArrayList<NetworkChangedListener>();

    /**
     * Refreshed by each type query that finds an active network, and kept unchanged when no
     * network is active.
     */
    private String mLocationInfo = "";

    private NetworkManager() {}

    public static NetworkManager getInstance() {
        return instance;
    }

    /**
     * Must run before the other methods, because the receiver and the SSID, base-station and
     * getNetworkType lookups use the stored context. The starting type becomes lastCommuType, so
     * the first broadcast notifies listeners only if the type has changed since init.
     */
    public void init(Context context) {
        mConnectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(mDataNetworkReceiver, intentFilter);
        this.context = context;
        lastCommuType = fetchActiveDataNetworkType();
        SysUtil.setDataNetworkTypeOfTcp(lastCommuType.getTypeCode());
    }

    public CommuType getLastCommuType() {
        return lastCommuType;
    }

    /**
     * 解除注册，回收资源
     */
    public void recycle() {
        if (context != null) {
            try {
                // Any throwable from unregistering is swallowed, so recycle does not fail when the
                // receiver is no longer registered.
                context.unregisterReceiver(mDataNetworkReceiver);
            } catch (Throwable e) {

            }
            if (networkChangedListeners != null) {
                networkChangedListeners.clear();
            }

            mDataNetworkReceiver = null;
        }
    }

    /**
     * 添加网络改变监听接口
     */
    public void addNetworkChangedListener(NetworkChangedListener networkChangedListener) {
        networkChangedListeners.add(networkChangedListener);
    }

    /**
     * 通知网络改变；没有监听者时重启 TCMSService
     */
    public void notifyNetworkChanged() {
        PushLog.d(TAG, "last commu Type:" + lastCommuType.getType() + "---current commu Type:" + currentCommuType.getType());
        // Listeners run only when the type has really changed. A WIFI broadcast that follows WIFI
        // notifies no one and leaves lastCommuType unchanged.
        if (networkChangedListeners != null && lastCommuType != currentCommuType) {
            for (int i = 0; i < networkChangedListeners.size(); i++) {
                networkChangedListeners.get(i).changeNetwork(currentCommuType);
            }

            // 重置现在的网络
            lastCommuType = currentCommuType;
            SdkBaseInfoHelper.getInstance().setNetwork(currentCommuType);
        }

        // This check does not depend on the change check, so while the list is empty every
        // connectivity broadcast restarts the service, even when the type has not changed.
        if (networkChangedListeners == null || networkChangedListeners.size() == 0) {
            PushLog.d(TAG, "networkChangedListeners is null!");
            AppMonitorWrapper.counterCommit("Tcms", "Connection", "networkChangedListeners is null", 1.0);
            restartTCMSService();
        }
    }

    /**
     * 重启 TCMSService
     */
    private void restartTCMSService() {
        Intent intent = new Intent(SysUtil.sApp, TCMSService.class);
        // Stopping first means a running service with no bindings is destroyed and created again,
        // rather than only receiving another start command.
        SysUtil.sApp.stopService(intent);
        SysUtil.sApp.startService(intent);
    }

    /**
     * 查询当前活动网络的类型，不是lastCommuType
     * {@link NetworkManager#getLastCommuType()}
     *
     * @return TCMS 判断使用的网络类型
     */
    private CommuType fetchActiveDataNetworkType() {
        CommuType commuType = CommuType.COMMU_NULL;

        // Falls back to the application context from SysUtil when init has not set the manager.
        if (mConnectionManager == null) {
            mConnectionManager = (ConnectivityManager) SysUtil.sApp.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConnectionManager == null) {
                PushLog.d(TAG, "mConnectionManager fetchActiveDataNetworkType() is null!!!");
                return commuType;
            }
        }

        NetworkInfo networkInfo = null;
        try {
            networkInfo = mConnectionManager.getActiveNetworkInfo();
        } catch (Exception e) {
            // A failed query is treated like having no active network, so the result is
            // COMMU_NULL.
            PushLog.e(TAG, e);
        }

        if (networkInfo != null) {
            int networkType = networkInfo.getType();

            // Any active network starts as COMMU_UNKNOWN, with "unknown" followed by the numeric
            // type as its location; type 9, for example, gives "unknown9".
            commuType = CommuType.COMMU_UNKNOWN;
            mLocationInfo = "unknown" + networkType;
            if (networkType == ConnectivityManager.TYPE_WIFI) {
                commuType = CommuType.COMMU_WIFI;
                mLocationInfo = getSSID();
            } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
                String extraInfo = networkInfo.getExtraInfo();
                // Mobile networks are classified by their lower-cased extra info, so "CMWAP"
                // becomes "cmwap" and maps to COMMU_CMWAP. A null or empty value, "#777" and any
                // name not listed all map to COMMU_NET.
                if (extraInfo == null || "".equals(extraInfo)) {
                    commuType = CommuType.COMMU_NET;
                } else {
                    extraInfo = extraInfo.toLowerCase(Locale.getDefault());
                    PushLog.d(TAG, "extraInfo = " + extraInfo);
                    if (extraInfo.equals("cmwap")) {
                        commuType = CommuType.COMMU_CMWAP;
                    } else if (extraInfo.equals("uniwap")) {
                        commuType = CommuType.COMMU_UNIWAP;
                    } else if (extraInfo.equals("ctwap")) {
                        commuType = CommuType.COMMU_CTWAP;
                    } else if (extraInfo.equals("3gwap")) {
                        commuType = CommuType.COMMU_3GWAP;
                    } else if (extraInfo.equals("#777")) {
                        commuType = CommuType.COMMU_NET;
                    } else if (extraInfo.equals("3gnet")) {
                        commuType = CommuType.COMMU_3GNET;
                    } else if (extraInfo.equals("cmnet")) {
                        commuType = CommuType.COMMU_CMNET;
                    } else if (extraInfo.equals("uninet")) {
                        commuType = CommuType.COMMU_UNINET;
                    } else {
                        commuType = CommuType.COMMU_NET;
                    }
                }
                // Set for every mobile network, whichever branch chose the type.
                mLocationInfo = getBaseStationInfo();// 当手机连接上2g/3g
            }
        } else {
            PushLog.d(TAG, "networkInfo in fetchActiveDataNetworkType() is null!!!");
            commuType = CommuType.COMMU_NULL;
        }

        return commuType;
    }

    /**
     * 获取位置信息：WiFi 网络时为 SSID，移动网络时为基站信息
     *
     * @return 手机当前连接网络的位置信息
     */
    public String getLocationId() {
        return mLocationInfo;
    }

    /**
     * 获取WIFI SSID
     */
    private String getSSID() {
        // Returned only if the Wi-Fi lookup throws; otherwise the platform's SSID string is
        // returned as given.
        String ssid = "emptyssid";
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            BaseLog.i(TAG, "wifi ssid:bssid " + wifiInfo.getSSID() + ":" + wifiInfo.getBSSID());
            ssid = wifiInfo.getSSID();
        } catch (Throwable throwable) {

        }
        return ssid;
    }

    private String getBaseStationInfo() {
        TelephonyManager tm = null;
        int cellId = 0;
        int locationCode = 0;
        int mcc = 0;
        int mnc = 0;
        /**
         * 获取手机的国家码和网络码。mcc(国家码),mnc(网络码)
         */
        try {
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm.getNetworkOperator();
            // The first three characters of the operator string become mcc and the rest become
            // mnc, so "12345" gives 123 and 45. A string that is too short or not numeric throws
            // and leaves the unparsed values at 0.
            mcc = Integer.parseInt(operator.substring(0, 3));
            mnc = Integer.parseInt(operator.substring(3));
        } catch (Throwable t) {

        }
        /**
         * 获取基站的cellId(基站ID)与location(区域编码)，在GSM中使用gsmcellLocation
         * 在CDMA中使用CdmaCellLocation，两者方法有点不一样
         */
        try {
            // A CDMA cell location is read using network id and base station id; a GSM one using
            // lac and cid. Any other result or a failed lookup leaves the zeros.
            Object cellLocation = tm.getCellLocation();
            if (cellLocation instanceof CdmaCellLocation) {
                CdmaCellLocation cdma = (CdmaCellLocation) cellLocation;
                locationCode = cdma.getNetworkId();
                cellId = cdma.getBaseStationId();
            } else if (cellLocation instanceof GsmCellLocation) {
                GsmCellLocation gsm = (GsmCellLocation) cellLocation;
                locationCode = gsm.getLac();
                cellId = gsm.getCid();
            }
        } catch (Throwable t) {

        }

        StringBuffer sb = new StringBuffer();
        // The fields are joined with colons in the order mcc, mnc, location code and cell id, so
        // when every lookup fails the result is "0:0:0:0".
        sb.append(mcc).append(":").append(mnc).append(":").append(locationCode).append(":").append(cellId);
        return sb.toString();
    }

    /**
     * 网络环境变化
     */
    private class DataNetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast queries the type, notifies listeners and then publishes the type
            // code; the code is published even when the type did not change.
            if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                currentCommuType = fetchActiveDataNetworkType();
                PushLog.d(TAG, "searchCommuType = " + String.valueOf(currentCommuType));
                notifyNetworkChanged();

                SysUtil.setDataNetworkTypeOfTcp(currentCommuType.getTypeCode());
            }
        }

    }

    /**
     * Reads the telephony network type directly from TelephonyManager, without using the cached
     * connection types.
     */
    public int getNetworkType() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkType();
    }

}
