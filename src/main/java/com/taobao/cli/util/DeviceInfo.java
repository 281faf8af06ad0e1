package com.taobao.cli.util;

/**
 * IMEI and IMSI of this device, set once by Environment.init and shared across the process.
 */
public class DeviceInfo {

    private static DeviceInfo deviceInfo = new DeviceInfo();

    private String imei;
    private String imsi;

    private DeviceInfo() {
    }

    public static DeviceInfo createDeviceInfo(String imei, String imsi) {
        deviceInfo.imei = imei;
        deviceInfo.imsi = imsi;
        return deviceInfo;
    }

    public static DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public String getImei() {
        return imei;
    }

    public String getImsi() {
        return imsi;
    }
}
