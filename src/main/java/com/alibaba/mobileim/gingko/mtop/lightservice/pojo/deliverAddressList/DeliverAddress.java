/*
 * Carries one delivery address: a numeric id plus province, city, area and a free-text detail
 * line, all stored as given with no validation.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.deliverAddressList;

public class DeliverAddress {

    /**
     * Primitive long, so an address whose id was never set reads as 0 rather than null; callers
     * cannot tell an unset id from a real 0.
     */
    private long deliverId;
    private String province;
    private String city;
    private String area;
    private String addressDetail;

    public long getDeliverId() {
        return deliverId;
    }

    public void setDeliverId(long deliverId) {
        this.deliverId = deliverId;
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

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }
}
