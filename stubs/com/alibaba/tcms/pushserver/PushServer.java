package com.alibaba.tcms.pushserver;

import com.alibaba.tcms.service.ITCMPushListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the push server behind the TCMS push channel: it registers devices (one device id
 * per set of hardware ids), the client id of each app key on a device (starting as the device id
 * does) and the app keys whose messages a device asked to be pushed, keeps which devices are
 * connected, and delivers what its side sends for an app key to each connected device that asked
 * for it, through the channel's listener, as the native push engine would. In process: the
 * server's address is this machine.
 */
public final class PushServer {

    private static final PushServer sInstance = new PushServer();

    /** hardware ids -> device id */
    private final Map<String, String> mDevices = new HashMap<String, String>();
    /** device id -> app key -> client id */
    private final Map<String, Map<String, String>> mClients = new HashMap<String, Map<String, String>>();
    /** device id -> the app keys whose messages it takes */
    private final Map<String, Set<String>> mEnabled = new HashMap<String, Set<String>>();
    /** connected device id -> the channel's listener */
    private final Map<String, ITCMPushListener> mConnected = new LinkedHashMap<String, ITCMPushListener>();
    private long mLastMessageId;

    public static PushServer getInstance() {
        return sInstance;
    }

    /** registers a device by its hardware ids; its id, the same on each request */
    public synchronized String register(Map<String, String> attributes) {
        String key = String.valueOf(new java.util.TreeMap<String, String>(attributes));
        String deviceId = mDevices.get(key);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            mDevices.put(key, deviceId);
        }
        return deviceId;
    }

    /** the client id of app key on a registered device (null for an unknown device) */
    public synchronized String clientId(String deviceId, String appKey) {
        if (deviceId == null || !mDevices.containsValue(deviceId)) {
            return null;
        }
        Map<String, String> clients = mClients.get(deviceId);
        if (clients == null) {
            clients = new HashMap<String, String>();
            mClients.put(deviceId, clients);
        }
        String clientId = clients.get(appKey);
        if (clientId == null) {
            clientId = deviceId.substring(0, 8) + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            clients.put(appKey, clientId);
        }
        return clientId;
    }

    /** a registered device asks for the messages of app key, or no more; false for an unknown device */
    public synchronized boolean enable(String deviceId, String appKey, boolean enabled) {
        if (clientId(deviceId, appKey) == null) {
            return false;
        }
        Set<String> keys = mEnabled.get(deviceId);
        if (keys == null) {
            keys = new HashSet<String>();
            mEnabled.put(deviceId, keys);
        }
        if (enabled) {
            keys.add(appKey);
        } else {
            keys.remove(appKey);
        }
        return true;
    }

    /** a registered device connects; false for an unknown one */
    public synchronized boolean connect(String deviceId, ITCMPushListener listener) {
        if (deviceId == null || !mDevices.containsValue(deviceId) || listener == null) {
            return false;
        }
        mConnected.put(deviceId, listener);
        return true;
    }

    public synchronized void disconnect(String deviceId) {
        mConnected.remove(deviceId);
    }

    public synchronized boolean isConnected(String deviceId) {
        return deviceId != null && mConnected.containsKey(deviceId);
    }

    /**
     * The server's side: sends data to app key; each connected device that asked for the key's
     * messages receives it on the channel's thread. The number of devices that it went to.
     */
    public int push(final String appKey, final String data) {
        final long id;
        final Map<String, ITCMPushListener> receivers = new HashMap<String, ITCMPushListener>();
        synchronized (this) {
            id = ++mLastMessageId;
            for (Map.Entry<String, ITCMPushListener> device : mConnected.entrySet()) {
                Set<String> keys = mEnabled.get(device.getKey());
                if (keys != null && keys.contains(appKey)) {
                    receivers.put(device.getKey(), device.getValue());
                }
            }
        }
        for (final ITCMPushListener listener : receivers.values()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    listener.onPushData(id, appKey, data, "", true);
                }
            }, "tcms-push").start();
        }
        return receivers.size();
    }
}
