/*
 * Holds process-wide listeners: connection listeners in a concurrent map keyed by the app's
 * package name, and install listeners in a copy-on-write list. The getters return these live
 * collections, so callers see later registrations and can iterate while other threads add.
 */
package com.alibaba.tcms.vconn;

import com.alibaba.wxlib.util.SysUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of the push channel's connection, by channel key (the app's package), and of app
 * installs.
 */
public class VConnListenerManager {

    private static final VConnListenerManager sInstance = new VConnListenerManager();

    private final Map<String, ChannelConnectionListener> mConnectedListeners = new ConcurrentHashMap<String, ChannelConnectionListener>();
    private final List<AppInstallListener> mInstallListeners = new CopyOnWriteArrayList<AppInstallListener>();

    public static VConnListenerManager getInstance() {
        return sInstance;
    }

    public void addChannelConnectionListener(ChannelConnectionListener listener) {
        // Registering again from the same package replaces the earlier listener, so the map keeps
        // one per package.
        mConnectedListeners.put(SysUtil.sApp.getPackageName(), listener);
    }

    public Map<String, ChannelConnectionListener> getTcmConnectedListeners() {
        return mConnectedListeners;
    }

    public void addAppInstallListener(AppInstallListener listener) {
        mInstallListeners.add(listener);
    }

    public List<AppInstallListener> getAppInstallListeners() {
        return mInstallListeners;
    }
}
