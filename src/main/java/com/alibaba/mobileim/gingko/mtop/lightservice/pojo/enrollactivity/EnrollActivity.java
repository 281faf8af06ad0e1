/*
 * Gathers what one enrollment request carries: which servant and activity, the buyer's name and
 * phone, a quantity, a unique key, an optional remark and SKU, plus an ExtendInfo for extra fields
 * such as an address.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.enrollactivity;

public class EnrollActivity {

    /**
     * servantId, activityId and buyNum are primitives, so unset values read as 0 instead of null.
     */
    private long servantId;
    private long activityId;
    private String buyerName;
    private String buyerPhone;
    private int buyNum;
    private String uniqueKey;
    private String remark;
    private String skuId;
    /**
     * Starts null; getExtendInfo returns null until setExtendInfo is called, so callers reading
     * the address must check it first.
     */
    private ExtendInfo extendInfo;

    public long getServantId() {
        return servantId;
    }

    public void setServantId(long servantId) {
        this.servantId = servantId;
    }

    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getBuyerPhone() {
        return buyerPhone;
    }

    public void setBuyerPhone(String buyerPhone) {
        this.buyerPhone = buyerPhone;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public ExtendInfo getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(ExtendInfo extendInfo) {
        this.extendInfo = extendInfo;
    }
}
