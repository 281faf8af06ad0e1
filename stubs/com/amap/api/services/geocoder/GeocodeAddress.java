/*
 * Stands in for the map search library's geocoded address (amap services): where a name was found,
 * with its province, city and district ("" where the geocoder gave none).
 */
package com.amap.api.services.geocoder;

import android.location.Address;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeAddress {

    private final LatLonPoint latLonPoint;
    private final String province;
    private final String city;
    private final String district;

    GeocodeAddress(Address address) {
        latLonPoint = new LatLonPoint(address.getLatitude(), address.getLongitude());
        province = RegeocodeAddress.orEmpty(address.getAdminArea());
        city = RegeocodeAddress.orEmpty(address.getLocality());
        district = RegeocodeAddress.orEmpty(address.getSubLocality());
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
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
