/*
 * Holds a set of attribute strings that PackageItem points to through its attr field. Each value,
 * including ids and flags, is kept as a string, and a map catches properties with no field.
 */
package com.alibaba.mobileim.gingko.model.logistics_cainiao.detail;

import java.util.HashMap;
import java.util.Map;

public class Attr {

    private String realRootCat;
    private String itemId;
    private String itemTag;
    private String shipper;
    /**
     * Kept as a string rather than a boolean, so any check against it must compare text.
     */
    private String isApplyRefund;
    /**
     * Stored separately from categoryId and realRootCat; nothing here links or derives one from
     * another.
     */
    private String leafCid;
    /**
     * Passed through as stored.
     */
    private String nc;
    /**
     * A string like the rest; nothing here parses it as a number.
     */
    private String actualValue;
    private String tcFlag;
    private String categoryId;
    private String skuId;

    public String getIsApplyRefund() {
        return isApplyRefund;
    }

    public void setIsApplyRefund(String isApplyRefund) {
        this.isApplyRefund = isApplyRefund;
    }

    public String getLeafCid() {
        return leafCid;
    }

    public void setLeafCid(String leafCid) {
        this.leafCid = leafCid;
    }

    public String getShipper() {
        return shipper;
    }

    public void setShipper(String shipper) {
        this.shipper = shipper;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getNc() {
        return nc;
    }

    public void setNc(String nc) {
        this.nc = nc;
    }

    public String getItemTag() {
        return itemTag;
    }

    public void setItemTag(String itemTag) {
        this.itemTag = itemTag;
    }

    public String getActualValue() {
        return actualValue;
    }

    public void setActualValue(String actualValue) {
        this.actualValue = actualValue;
    }

    public String getTcFlag() {
        return tcFlag;
    }

    public void setTcFlag(String tcFlag) {
        this.tcFlag = tcFlag;
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * A repeated name overwrites the earlier value.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * Created with the object and never reassigned, so getAdditionalProperties never returns null.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Independent of itemId; setting one does not change the other.
     */
    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getRealRootCat() {
        return realRootCat;
    }

    public void setRealRootCat(String realRootCat) {
        this.realRootCat = realRootCat;
    }


}
