/*
 * Holds a postal location as strings: province, city and district, each with its code, plus an
 * address. Unlike LbsLocation it is not Parcelable, and it has no logic beyond getters and
 * setters.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo;

public class Location {

    private String province;
    /**
     * Each name field has a matching code field. The setters change one at a time, so nothing
     * keeps a name and its code consistent.
     */
    private String provinceCode;
    private String city;
    private String cityCode;
    private String district;
    private String districtCode;
    /**
     * Every field is null until its setter is called. No field is derived from another.
     */
    private String address;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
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

    public String getDistrictCode() {
        return districtCode;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
