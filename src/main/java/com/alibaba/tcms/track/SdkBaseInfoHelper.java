/*
 * Holds one shared SdkBaseInfo whose device id and network type are written through the setters.
 */
package com.alibaba.tcms.track;

import com.alibaba.tcms.network.CommuType;

/**
 * The device facts attached to the push service's logs.
 */
public class SdkBaseInfoHelper {

    public static class SdkBaseInfo {
        public String deviceId;
        public String network;
    }

    private static final SdkBaseInfoHelper sInstance = new SdkBaseInfoHelper();
    private final SdkBaseInfo mInfo = new SdkBaseInfo();

    public static SdkBaseInfoHelper getInstance() {
        return sInstance;
    }

    public SdkBaseInfo getSdkBaseInfo() {
        // The live object is returned, not a copy, so later setter calls show through to holders.
        return mInfo;
    }

    public void setDeviceId(String deviceId) {
        mInfo.deviceId = deviceId;
    }

    public void setNetwork(CommuType type) {
        // A null type clears the network.
        mInfo.network = type == null ? null : type.getType();
    }
}
