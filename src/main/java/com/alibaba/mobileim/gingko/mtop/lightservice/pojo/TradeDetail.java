/*
 * Holds the detail of one trade record as plain bean fields: the activity, its owner and buyer,
 * payment and status values, locations, and the feedback entries. Nearly every value, including
 * amounts, counts and times, is kept as the raw string it was set with. There is no parsing,
 * validation or defaulting. Two nested objects carry the places, and a list carries the feedback.
 * The class is not Parcelable, even though its LbsLocation field is.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo;

import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.feedback.FeedbackContent;

import java.util.List;

public class TradeDetail {

    /**
     * The ids are strings, not numbers, so comparing them means string equality, and leading zeros
     * or spaces matter.
     */
    private String tradeRecordId;
    private String activityId;
    private String ownerId;
    private String title;
    private String activityType;
    /**
     * Begin and end times are stored as given. No format or ordering between them is checked.
     */
    private String activeBeginTime;
    private String activeEndTime;
    private String mainPicture;
    /**
     * The postal location is null until it is set. The getter hands back the same object, so
     * callers that edit it change this trade.
     */
    private Location location;
    /**
     * Coordinates live in a separate LbsLocation, apart from the postal Location above, and either
     * may be set without the other.
     */
    private LbsLocation lbsLocation;
    private String ownerRealName;
    private String ownerPhone;
    private String buyerName;
    private String buyerPhone;
    /**
     * The quantity bought is a string. Arithmetic on it needs parsing, which fails for an empty or
     * null value.
     */
    private String buyNum;
    private String eCode;
    private String qrCodeUrl;
    /**
     * The amount is kept as a string, so no rounding or currency conversion happens in this class.
     */
    private String amount;
    private String remark;
    private String gmtCreate;
    /**
     * Three separate status strings are held side by side. This class defines no allowed values
     * and no link between them.
     */
    private String userStatus;
    private String frontStatus;
    private String paymentStatus;
    /**
     * The pay timeout, settlement time and collection period are stored unparsed, with no unit or
     * format fixed here.
     */
    private String payTimeout;
    private String settlementTime;
    private String collectionPeriod;
    /**
     * feedCount is set apart from feedbackList. Nothing keeps it equal to that list's size.
     */
    private String feedCount;
    /**
     * The list is stored and returned as the same reference, so changes made through either side
     * show in both. It is null until set.
     */
    private List<FeedbackContent> feedbackList;
    private String h5Url;
    /**
     * The payment URL and pay code are stored as given, like the h5Url above.
     */
    private String wapPaymentUrl;
    private String wapPayCode;

    public String getTradeRecordId() {
        return tradeRecordId;
    }

    public void setTradeRecordId(String tradeRecordId) {
        this.tradeRecordId = tradeRecordId;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getActiveBeginTime() {
        return activeBeginTime;
    }

    public void setActiveBeginTime(String activeBeginTime) {
        this.activeBeginTime = activeBeginTime;
    }

    public String getActiveEndTime() {
        return activeEndTime;
    }

    public void setActiveEndTime(String activeEndTime) {
        this.activeEndTime = activeEndTime;
    }

    public String getMainPicture() {
        return mainPicture;
    }

    public void setMainPicture(String mainPicture) {
        this.mainPicture = mainPicture;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public LbsLocation getLbsLocation() {
        return lbsLocation;
    }

    public void setLbsLocation(LbsLocation lbsLocation) {
        this.lbsLocation = lbsLocation;
    }

    public String getOwnerRealName() {
        return ownerRealName;
    }

    public void setOwnerRealName(String ownerRealName) {
        this.ownerRealName = ownerRealName;
    }

    public String getOwnerPhone() {
        return ownerPhone;
    }

    public void setOwnerPhone(String ownerPhone) {
        this.ownerPhone = ownerPhone;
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

    public String getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(String buyNum) {
        this.buyNum = buyNum;
    }

    /**
     * The accessors are geteCode and seteCode, which match the field's lowercase first letter.
     * Renaming them changes the bean property name that reflection-based mappers derive.
     */
    public String geteCode() {
        return eCode;
    }

    public void seteCode(String eCode) {
        this.eCode = eCode;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public String getFrontStatus() {
        return frontStatus;
    }

    public void setFrontStatus(String frontStatus) {
        this.frontStatus = frontStatus;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getPayTimeout() {
        return payTimeout;
    }

    public void setPayTimeout(String payTimeout) {
        this.payTimeout = payTimeout;
    }

    public String getSettlementTime() {
        return settlementTime;
    }

    public void setSettlementTime(String settlementTime) {
        this.settlementTime = settlementTime;
    }

    public String getCollectionPeriod() {
        return collectionPeriod;
    }

    public void setCollectionPeriod(String collectionPeriod) {
        this.collectionPeriod = collectionPeriod;
    }

    public String getFeedCount() {
        return feedCount;
    }

    public void setFeedCount(String feedCount) {
        this.feedCount = feedCount;
    }

    public List<FeedbackContent> getFeedbackList() {
        return feedbackList;
    }

    public void setFeedbackList(List<FeedbackContent> feedbackList) {
        this.feedbackList = feedbackList;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public String getWapPaymentUrl() {
        return wapPaymentUrl;
    }

    public void setWapPaymentUrl(String wapPaymentUrl) {
        this.wapPaymentUrl = wapPaymentUrl;
    }

    public String getWapPayCode() {
        return wapPayCode;
    }

    public void setWapPayCode(String wapPayCode) {
        this.wapPayCode = wapPayCode;
    }
}
