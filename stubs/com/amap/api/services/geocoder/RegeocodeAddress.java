/*
 * Stands in for the map search library's reverse-geocoded address (amap services): the whole
 * address and its province, city and district ("" where the geocoder gave none).
 */
package com.amap.api.services.geocoder;

import android.location.Address;

public class RegeocodeAddress {

    private final String formatAddress;
    private final String province;
    private final String city;
    private final String district;

    RegeocodeAddress(Address address) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            text.append(address.getAddressLine(i));
        }
        formatAddress = text.toString();
        province = orEmpty(address.getAdminArea());
        city = orEmpty(address.getLocality());
        district = orEmpty(address.getSubLocality());
    }

    static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
