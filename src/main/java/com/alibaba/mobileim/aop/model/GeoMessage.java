package com.alibaba.mobileim.aop.model;

/**
 * 选好的地理位置
 */
public class GeoMessage {

    private final double mLatitude;
    private final double mLongitude;
    private final String mAddress;

    public GeoMessage(double latitude, double longitude, String address) {
        mLatitude = latitude;
        mLongitude = longitude;
        mAddress = address;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getAddress() {
        return mAddress;
    }
}
