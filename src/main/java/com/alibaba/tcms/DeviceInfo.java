package com.alibaba.tcms;

/**
 * The id and the key the push server gave this device.
 */
public class DeviceInfo {

    public String deviceId;
    public String deviceSecrityKey;
}
