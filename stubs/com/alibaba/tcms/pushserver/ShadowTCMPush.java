package com.alibaba.tcms.pushserver;

import com.alibaba.tcms.service.ITCMPushListener;
import com.alibaba.tcms.service.TCMPush;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;

/**
 * Stands in for the native methods of TCMPush (the push engine in libtcms): a device registers
 * with the push server stand-in (PushServer), takes a client id for each app key and asks for an
 * app key's messages, and its start connects the channel, whose status and pushes come back
 * through the listener that was set, on the channel's own thread, as the engine reports them.
 */
@Implements(TCMPush.class)
public class ShadowTCMPush {

    private static ITCMPushListener sListener;
    private static String sDeviceId;

    @Implementation
    protected void init() {
    }

    @Implementation
    protected void uninit() {
    }

    @Implementation
    protected void setListener(ITCMPushListener listener) {
        sListener = listener;
    }

    @Implementation
    protected int register(Map<String, String> attributes, String sid, StringBuffer outSeq, StringBuffer outClientId) {
        sDeviceId = PushServer.getInstance().register(attributes);
        outSeq.append(sDeviceId);
        outClientId.append(Integer.toHexString(sDeviceId.hashCode()));
        return 0;
    }

    /** as TCMPushIO.startPush calls it: the allot url, the server's ips, its default ip, the device id, the version, the channel */
    @Implementation
    protected void start(String allotUrl, String ips, String defaultIp, String deviceId, String version, String channelNo) {
        final ITCMPushListener listener = sListener;
        final boolean connected = PushServer.getInstance().connect(deviceId, listener);
        if (listener == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    listener.onStatus(TCMPush.TCM_STATUS_ONLINE, "");
                    listener.onXpushStatus(0, "");
                } else {
                    listener.onStatus(TCMPush.TCM_STATUS_OFFLINE, "device not registered");
                }
            }
        }, "tcms-connect").start();
    }

    @Implementation
    protected void stop() {
        PushServer.getInstance().disconnect(sDeviceId);
    }

    @Implementation
    protected int getTcmsStatus() {
        return PushServer.getInstance().isConnected(sDeviceId) ? TCMPush.TCM_STATUS_ONLINE : TCMPush.TCM_STATUS_OFFLINE;
    }

    /** the push login's status: 0 once connected */
    @Implementation
    protected int getXpushStatus() {
        return PushServer.getInstance().isConnected(sDeviceId) ? 0 : -1;
    }

    @Implementation
    protected int enableMsgPush(String appkey, int enabled) {
        return PushServer.getInstance().enable(sDeviceId, appkey, enabled != 0) ? 0 : -1;
    }

    @Implementation
    protected int getClientId(String appkey, String type, StringBuffer outClientId) {
        return clientId(appkey, outClientId);
    }

    @Implementation
    protected int getClientIdV1(String appkey, String uid2, Map<Integer, String> attributes, StringBuffer outClientId) {
        return clientId(appkey, outClientId);
    }

    @Implementation
    protected int getClientIdV2(String appkey, String uid2, StringBuffer outClientId) {
        return clientId(appkey, outClientId);
    }

    private static int clientId(String appKey, StringBuffer out) {
        String clientId = PushServer.getInstance().clientId(sDeviceId, appKey);
        if (clientId == null) {
            return -1;
        }
        out.append(clientId);
        return 0;
    }

    @Implementation
    protected long getServerTime() {
        return System.currentTimeMillis();
    }
}
