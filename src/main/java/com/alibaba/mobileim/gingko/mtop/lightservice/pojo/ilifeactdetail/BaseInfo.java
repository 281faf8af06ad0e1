/*
 * Collects the core fields of one activity: identity and owner, title and type, time window,
 * pictures, place, price and discount, flags and limits, and links. Every field except lbsLocation
 * is a String, so times, prices, counts and yes-or-no values all arrive as text and must be parsed
 * by callers that compute with them. The class stores each value as given and performs no checks
 * or conversions.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail;

import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.LbsLocation;

public class BaseInfo {

    private String activityId;
    /**
     * ownerName and ownerRealName are separate fields; neither is derived from the other, so a
     * caller that shows one must fall back itself if it is null.
     */
    private String ownerId;
    private String ownerName;
    private String ownerRealName;
    private String title;
    private String activityType;
    /**
     * The three times are strings with no enforced order; nothing here checks that the begin time
     * precedes the end time or where the enrollment deadline falls.
     */
    private String activeBeginTime;
    private String activeEndTime;
    private String enrollEndTime;
    private String mainPicture;
    /**
     * location is a plain string while lbsLocation holds a separate LbsLocation object; the two
     * are set independently and either may be null on its own.
     */
    private String location;
    private LbsLocation lbsLocation;
    private String city;
    /**
     * price, discountPrice and discountInfo are unrelated text fields here; the class computes no
     * discount from them.
     */
    private String price;
    private String priceType;
    private String discountPrice;
    private String discountInfo;
    /**
     * hasSku, needAudit and recommend are text flags rather than booleans, so comparisons must
     * match the exact string the sender used.
     */
    private String hasSku;
    /**
     * maxNum is also text; treat null or non-numeric values explicitly before comparing it with a
     * count.
     */
    private String maxNum;
    private String needAudit;
    private String recommend;
    private String tribeId;
    /**
     * Two separate URL strings; either can be null independently of the other.
     */
    private String h5Url;
    private String h5ForWeixinUrl;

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

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerRealName() {
        return ownerRealName;
    }

    public void setOwnerRealName(String ownerRealName) {
        this.ownerRealName = ownerRealName;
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

    public String getEnrollEndTime() {
        return enrollEndTime;
    }

    public void setEnrollEndTime(String enrollEndTime) {
        this.enrollEndTime = enrollEndTime;
    }

    public String getMainPicture() {
        return mainPicture;
    }

    public void setMainPicture(String mainPicture) {
        this.mainPicture = mainPicture;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public LbsLocation getLbsLocation() {
        return lbsLocation;
    }

    public void setLbsLocation(LbsLocation lbsLocation) {
        this.lbsLocation = lbsLocation;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPriceType() {
        return priceType;
    }

    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getDiscountInfo() {
        return discountInfo;
    }

    public void setDiscountInfo(String discountInfo) {
        this.discountInfo = discountInfo;
    }

    public String getHasSku() {
        return hasSku;
    }

    public void setHasSku(String hasSku) {
        this.hasSku = hasSku;
    }

    public String getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(String maxNum) {
        this.maxNum = maxNum;
    }

    public String getNeedAudit() {
        return needAudit;
    }

    public void setNeedAudit(String needAudit) {
        this.needAudit = needAudit;
    }

    public String getRecommend() {
        return recommend;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public String getTribeId() {
        return tribeId;
    }

    public void setTribeId(String tribeId) {
        this.tribeId = tribeId;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public String getH5ForWeixinUrl() {
        return h5ForWeixinUrl;
    }

    public void setH5ForWeixinUrl(String h5ForWeixinUrl) {
        this.h5ForWeixinUrl = h5ForWeixinUrl;
    }
}
