/*
 * Stands in for the map library's location fix (amap location): an Android Location with the
 * address parts that a geocoder found for it.
 */
package com.amap.api.location;

import android.location.Location;

/**
 * An android.location.Location carrying address, province, city, city code and district strings,
 * each null until its setter is called.
 */
public class AMapLocation extends Location {

    private String address;
    private String province;
    private String city;
    private String cityCode;
    private String district;

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
