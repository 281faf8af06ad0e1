/*
 * Keeps a process-wide snapshot of the active connection, made of a NetworkStatus value and a
 * netType string taken from the APN name, and derives proxy and availability answers from it.
 * startListener registers a connectivity broadcast receiver once and takes a first reading. Each
 * broadcast reruns checkNetworkStatus, which updates the static fields and posts the status to
 * NetworkMonitor on the extra executor. Readers such as isProxy, getProxyType and getWifiProxy
 * read these fields without locking. networkStatus is volatile but netType is not.
 */
package anetwork.channel.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import anetwork.channel.monitor.NetworkMonitor;

import mtopsdk.common.util.StringUtils;
import mtopsdk.common.util.TBSdkLog;
import mtopsdk.xstate.NetworkClassEnum;

import org.apache.http.HttpHost;

public class NetworkStatusHelper {
    /**
     * Set only by startListener. Until then, isActiveNetworkAvailable returns false and
     * getHttpsProxyInfo returns null.
     */
    static Context appContext = null;
    /**
     * Stays "other" until a mobile connection with non-empty APN extra info is seen. It keeps its
     * last value when the connection moves to WIFI or drops, so readers pair it with
     * networkStatus.isMobile().
     */
    private static String netType = "other";
    static volatile NetworkStatusHelper.NetworkStatus networkStatus;
    private static boolean listening;
    /**
     * Returned by isIpRequest for cmwap connections. It starts true in the static block.
     */
    public static boolean isCMWapIpRequest;
    private static BroadcastReceiver connectivityReceiver;

    /**
     * The class lock plus the listening flag make registration happen once. A null context is
     * ignored and leaves the flag unset.
     */
    public static synchronized void startListener(Context context) {
        if(!listening && context != null) {
            listening = true;
            registerReceiver(context);
            checkNetworkStatus(context);
            appContext = context;
        }

    }

    public void stopListener(Context context) {
        if(context != null) {
            // Locks the same context monitor that registerReceiver and checkNetworkStatus use.
            // listening stays set, so a later startListener call returns without registering.
            synchronized(context) {
                context.unregisterReceiver(connectivityReceiver);
            }
        }

    }

    public static NetworkStatusHelper.NetworkStatus getStatus() {
        return networkStatus;
    }

    public static boolean isNetworkAvailable() {
        boolean appBackground = mtopsdk.xstate.b.isAppBackground();
        // In the background this asks ConnectivityManager directly. In the foreground it trusts
        // the cached status, where anything but NO counts as available, including NONE before the
        // first check.
        return appBackground && isActiveNetworkAvailable() || !appBackground && networkStatus != NetworkStatusHelper.NetworkStatus.NO;
    }

    private static boolean isActiveNetworkAvailable() {
        if(appContext != null) {
            try {
                // "connectivity" is the value of Context.CONNECTIVITY_SERVICE. A null service or
                // any exception falls through to false.
                ConnectivityManager connectivityManager = (ConnectivityManager)appContext.getSystemService("connectivity");
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if(activeNetworkInfo != null) {
                    return activeNetworkInfo.isAvailable();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public static String getNetType() {
        return netType;
    }

    public static boolean isProxy() {
        // Example: G3 with netType "uniwap" is a proxy, while G3 with "cmnet" is not. On WIFI the
        // answer depends on the http.proxy system properties or the default proxy.
        return networkStatus == NetworkStatusHelper.NetworkStatus.WIFI && getWifiProxy() != null || networkStatus.isMobile() && netType.contains("wap");
    }

    public static boolean isIpRequest() {
        // On a cmwap mobile connection the result is the isCMWapIpRequest flag. Otherwise it is
        // true exactly when isProxy is false.
        return networkStatus.isMobile() && netType.equals("cmwap")?isCMWapIpRequest:!isProxy();
    }

    public static String getProxyType() {
        // Uses the same two conditions as isProxy: "proxy" for a WIFI proxy, "wap" for a wap APN,
        // and an empty string otherwise.
        return networkStatus == NetworkStatusHelper.NetworkStatus.WIFI && getWifiProxy() != null?"proxy":(networkStatus.isMobile() && netType.contains("wap")?"wap":"");
    }

    private static void registerReceiver(Context context) {
        if(context != null) {
            synchronized(context) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

                try {
                    // A failed registration is only printed, and listening stays true.
                    context.registerReceiver(connectivityReceiver, filter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * With a null context the status is left unchanged but is still announced.
     */
    public static void checkNetworkStatus(Context context) {
        try {
            NetworkInfo activeNetworkInfo = null;
            if(context != null) {
                synchronized(context) {
                    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
                    if(connectivityManager != null) {
                        try {
                            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                        } catch (Throwable e) {
                            // A throwing getActiveNetworkInfo is treated as having no active
                            // network, so the status becomes NO.
                            activeNetworkInfo = null;
                        }
                    }
                }

                if(activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                    // Types 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI. Any other
                    // type leaves networkStatus as it was.
                    if(activeNetworkInfo.getType() == 0) {
                        int subtype = activeNetworkInfo.getSubtype();
                        // mtopsdk.xstate.a_2.getNetworkClass maps the mobile subtype to a
                        // NetworkClassEnum.
                        NetworkClassEnum networkClass = mtopsdk.xstate.a_2.getNetworkClass(subtype);
                        switch(networkClass) {
                            case NET_NO:
                                networkStatus = NetworkStatusHelper.NetworkStatus.NO;
                                break;
                            case NET_2G:
                                // Subtypes 4 and 2 are TelephonyManager.NETWORK_TYPE_CDMA and
                                // NETWORK_TYPE_EDGE. Every other 2G subtype is recorded as GPRS.
                                if(subtype == 4) {
                                    networkStatus = NetworkStatusHelper.NetworkStatus.CDMA;
                                } else if(subtype == 2) {
                                    networkStatus = NetworkStatusHelper.NetworkStatus.EDGE;
                                } else {
                                    networkStatus = NetworkStatusHelper.NetworkStatus.GPRS;
                                }
                                break;
                            case NET_3G:
                                networkStatus = NetworkStatusHelper.NetworkStatus.G3;
                                break;
                            case NET_4G:
                                networkStatus = NetworkStatusHelper.NetworkStatus.G4;
                                break;
                            default:
                                // Any class not listed above, for example an unknown one, is
                                // recorded as NONE rather than NO.
                                networkStatus = NetworkStatusHelper.NetworkStatus.NONE;
                        }

                        // the APN name tells the carrier and whether it is a wap gateway
                        String extraInfo = activeNetworkInfo.getExtraInfo();
                        // Empty extra info leaves netType unchanged. The wap names are tested
                        // before the net names, and lower-casing lets "CMWAP" match "cmwap".
                        if(!TextUtils.isEmpty(extraInfo)) {
                            extraInfo = extraInfo.toLowerCase();
                            if(extraInfo.contains("cmwap")) {
                                netType = "cmwap";
                            } else if(extraInfo.contains("uniwap")) {
                                netType = "uniwap";
                            } else if(extraInfo.contains("3gwap")) {
                                netType = "3gwap";
                            } else if(extraInfo.contains("ctwap")) {
                                netType = "ctwap";
                            } else if(extraInfo.contains("cmnet")) {
                                netType = "cmnet";
                            } else if(extraInfo.contains("uninet")) {
                                netType = "uninet";
                            } else if(extraInfo.contains("3gnet")) {
                                netType = "3gnet";
                            } else if(extraInfo.contains("ctnet")) {
                                netType = "ctnet";
                            } else {
                                netType = "other";
                            }
                        }
                    } else if(activeNetworkInfo.getType() == 1) {
                        networkStatus = NetworkStatusHelper.NetworkStatus.WIFI;
                    }
                } else {
                    networkStatus = NetworkStatusHelper.NetworkStatus.NO;
                }
            }

            // Announced on every call, even when the status did not change.
            notifyStatusChanged(networkStatus);
        } catch (Exception e) {
            TBSdkLog.e("ANet.NetworkStatusHelper", "checkNetworkStatus failed", e);
        }

    }

    private static void notifyStatusChanged(final NetworkStatusHelper.NetworkStatus status) {
        try {
            // Delivered on the extra executor so the caller does not wait for NetworkMonitor
            // listeners. Errors from submitting or notifying are swallowed.
            ThreadPoolExecutorFactory.getExtraThreadPoolExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        NetworkMonitor.NotifyNetworkStatusChanged(status);
                    } catch (Throwable e) {
                    }

                }
            });
        } catch (Exception e) {
        }

    }

    /**
     * Below API 11 this uses android.net.Proxy's default host, and only on an available mobile
     * connection. From API 11 it reads the https.proxyHost and https.proxyPort system properties
     * regardless of network type. Without appContext it returns null.
     */
    public static HttpHost getHttpsProxyInfo() {
        HttpHost host = null;
        if(appContext != null && Build.VERSION.SDK_INT < 11) {
            NetworkInfo activeNetworkInfo = null;
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager)appContext.getSystemService("connectivity");
                activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.getType() == 0) {
                String proxyHost = Proxy.getDefaultHost();
                int proxyPort = Proxy.getDefaultPort();
                if(proxyHost != null) {
                    host = new HttpHost(proxyHost, proxyPort);
                }
            }
        } else if(appContext != null && Build.VERSION.SDK_INT >= 11) {
            String proxyHost = System.getProperty("https.proxyHost");
            String proxyPortValue = System.getProperty("https.proxyPort");
            if(!TextUtils.isEmpty(proxyHost)) {
                try {
                    // A missing or non-numeric port makes parseInt throw, so no proxy is returned
                    // even when a host is set.
                    int proxyPort = Integer.parseInt(proxyPortValue);
                    host = new HttpHost(proxyHost, proxyPort);
                } catch (NumberFormatException e) {
                    // no usable proxy port configured
                }
            }
        }

        return host;
    }

    public static HttpHost getWifiProxy() {
        HttpHost host = null;
        // Only on WIFI. From API 11 it uses the http.* properties, not https.*.
        if(networkStatus == NetworkStatusHelper.NetworkStatus.WIFI) {
            if(Build.VERSION.SDK_INT < 11) {
                String proxyHost = Proxy.getDefaultHost();
                int proxyPort = Proxy.getDefaultPort();
                if(proxyHost != null) {
                    host = new HttpHost(proxyHost, proxyPort);
                }
            } else {
                try {
                    // The port is parsed before the host is read, so a missing port returns null
                    // even when a host is configured.
                    int proxyPort = Integer.parseInt(System.getProperty("http.proxyPort"));
                    String proxyHost = System.getProperty("http.proxyHost");
                    if(!StringUtils.isEmpty(proxyHost)) {
                        host = new HttpHost(proxyHost, proxyPort);
                    }
                } catch (NumberFormatException e) {
                }
            }
        }

        return host;
    }

    public static String getWifiBSSID() {
        // Returns null unless the cached status is WIFI, and also when no connection info is
        // available.
        if(networkStatus == NetworkStatusHelper.NetworkStatus.WIFI) {
            WifiManager wifiManager = (WifiManager)appContext.getSystemService("wifi");
            if(wifiManager != null) {
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                if(connectionInfo != null) {
                    return connectionInfo.getBSSID();
                }
            }
        }

        return null;
    }

    public static String getWifiSSID() {
        if(networkStatus == NetworkStatusHelper.NetworkStatus.WIFI) {
            WifiManager wifiManager = (WifiManager)appContext.getSystemService("wifi");
            if(wifiManager != null) {
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                if(connectionInfo != null) {
                    return connectionInfo.getSSID();
                }
            }
        }

        return null;
    }

    /**
     * Builds one line with status and type, adds BSSID and SSID on WIFI, and adds proxy details
     * when isProxy is true. Any exception yields null.
     */
    public static String getNetworkDetail() {
        StringBuilder builder = null;

        try {
            builder = new StringBuilder();
            builder.append(" Network detail: ");
            builder.append(" status=").append(getStatus()).append(" type=").append(getNetType());
            if(networkStatus == NetworkStatusHelper.NetworkStatus.WIFI) {
                builder.append(" BSSID=").append(getWifiBSSID());
                builder.append(" SSID=").append(getWifiSSID());
            }

            boolean proxy = isProxy();
            if(proxy) {
                builder.append(" proxy=").append(getProxyType());
                HttpHost wifiProxy = getWifiProxy();
                if(wifiProxy != null) {
                    builder.append(" proxyHost=").append(wifiProxy.getHostName());
                    builder.append(" proxyPort=").append(wifiProxy.getPort());
                }
            }

            String detail = builder.toString();
            return detail;
        } catch (Exception e) {
        }

        return null;
    }

    static {
        // Starts as NONE, never null, so isProxy and isIpRequest can call isMobile before the
        // first check.
        networkStatus = NetworkStatusHelper.NetworkStatus.NONE;
        listening = false;
        isCMWapIpRequest = true;
        // Created once and shared by registerReceiver and stopListener, so the same instance is
        // registered and unregistered.
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkStatusHelper.checkNetworkStatus(context);
            }
        };
    }

    public static enum NetworkStatus {
        NONE,
        NO,
        GPRS,
        CDMA,
        EDGE,
        G3,
        G4,
        WIFI;

        public boolean is2G() {
            return this == GPRS || this == CDMA || this == EDGE;
        }

        public boolean isMobile() {
            return this.is2G() || this == G3 || this == G4;
        }

        public String getType() {
            // Example: EDGE gives "2G" and G4 gives "4G". WIFI, NO and NONE fall back to their
            // enum names.
            return this.is2G()?"2G":(this == G3?"3G":(this == G4?"4G":this.toString()));
        }
    }
}
