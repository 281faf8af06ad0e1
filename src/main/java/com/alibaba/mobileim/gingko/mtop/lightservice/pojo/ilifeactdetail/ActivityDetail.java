/*
 * Gathers everything about one activity: nested parts (BaseInfo, OwnerInfo, VisitorInfo,
 * ExtendInfo, RecommentActivity, CoverVideo), lists of ActTag and ActSku, cover pictures, avatars,
 * and many flags and figures held as Strings. Each member is a plain get/set pair with no checks,
 * so the object mirrors whatever a caller or deserializer writes into it. Only coverPictures gets
 * a starting value; every other reference field begins null.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail;

import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.CoverVideo;

import java.util.ArrayList;
import java.util.List;

public class ActivityDetail {
    /**
     * Its value spells its own name, so code comparing a received String to it matches only on
     * that exact text.
     */
    public static final String FAIL_BIZ_ACTIVITY_FROZEN="FAIL_BIZ_ACTIVITY_FROZEN";
    private BaseInfo baseInfo;
    private OwnerInfo ownerInfo;
    private VisitorInfo visitorInfo;
    /**
     * tags and skus start null, unlike coverPictures, so callers must check for null before
     * iterating.
     */
    private List<ActTag> tags;
    private List<ActSku> skus;
    private RecommentActivity recommentActivity;
    /**
     * Set to an empty list in the constructor, so it is non-null until setCoverPictures replaces
     * it, possibly with null.
     */
    private List<String> coverPictures;
    private CoverVideo coverVideo;
    private String contentStr;
    /**
     * Figures such as fee, enrollCount and fanCount are Strings; any arithmetic needs the caller
     * to parse them and handle a null or non-numeric value.
     */
    private String fee;
    private String introduction;
    private String enrollCount;
    /**
     * Flags like canEnroll and canEdit are Strings too, not booleans, so their meaning depends on
     * the text the caller compares against.
     */
    private String canEnroll;
    private String activityTip;
    private String frontStatus;
    private String canEdit;
    private String organizerTel;
    private String fanCount;
    /**
     * Starts null like the other Strings; nothing in the class ties it to
     * FAIL_BIZ_ACTIVITY_FROZEN, so any comparison is left to callers.
     */
    private String error;
    /**
     * Null until setConsumerAvatars runs, so callers check for null before iterating.
     */
    private List<String> consumerAvatars;
    private String noEnrollReason;
    private ExtendInfo extendInfo;

    public ExtendInfo getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(ExtendInfo extendInfo) {
        this.extendInfo = extendInfo;
    }
    public ActivityDetail() {
        this.coverPictures = new ArrayList<>();
    }

    public BaseInfo getBaseInfo() { return this.baseInfo; }

    public void setBaseInfo(BaseInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    public OwnerInfo getOwnerInfo() {
        return this.ownerInfo;
    }

    public void setOwnerInfo(OwnerInfo ownerInfo) {
        this.ownerInfo = ownerInfo;
    }

    public List<ActTag> getTags() {
        return this.tags;
    }

    public void setTags(List<ActTag> tags) {
        this.tags = tags;
    }

    public List<ActSku> getSkus() {
        return this.skus;
    }

    public void setSkus(List<ActSku> skus) {
        this.skus = skus;
    }

    public List<String> getCoverPictures() {
        return this.coverPictures;
    }

    public void setCoverPictures(List<String> coverPictures) {
        this.coverPictures = coverPictures;
    }

    public CoverVideo getCoverVideo() {
        return this.coverVideo;
    }

    public void setCoverVideo(CoverVideo coverVideo) {
        this.coverVideo = coverVideo;
    }

    public String getFee() {
        return this.fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getIntroduction() {
        return this.introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getActivityTip() {
        return this.activityTip;
    }

    public void setActivityTip(String activityTip) {
        this.activityTip = activityTip;
    }

    public VisitorInfo getVisitorInfo() {
        return this.visitorInfo;
    }

    public void setVisitorInfo(VisitorInfo visitorInfo) {
        this.visitorInfo = visitorInfo;
    }

    public String getFanCount() {
        return this.fanCount;
    }

    public void setFanCount(String fanCount) {
        this.fanCount = fanCount;
    }

    public String getEnrollCount() {
        return this.enrollCount;
    }

    public void setEnrollCount(String enrollCount) {
        this.enrollCount = enrollCount;
    }

    public RecommentActivity getRecommentActivity() {
        return this.recommentActivity;
    }

    public void setRecommentActivity(RecommentActivity recommentActivity) {
        this.recommentActivity = recommentActivity;
    }

    public String getContentStr() {
        return this.contentStr;
    }

    public void setContentStr(String contentStr) {
        this.contentStr = contentStr;
    }

    public String getCanEnroll() {
        return this.canEnroll;
    }

    public void setCanEnroll(String canEnroll) {
        this.canEnroll = canEnroll;
    }

    public String getFrontStatus() {
        return this.frontStatus;
    }

    public void setFrontStatus(String frontStatus) {
        this.frontStatus = frontStatus;
    }

    public String getCanEdit() {
        return this.canEdit;
    }

    public void setCanEdit(String canEdit) {
        this.canEdit = canEdit;
    }

    public String getOrganizerTel() {
        return this.organizerTel;
    }

    public void setOrganizerTel(String organizerTel) {
        this.organizerTel = organizerTel;
    }

    public String getError() {
        return this.error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * Returns the stored list itself, so changes a caller makes show up in this object.
     */
    public List<String> getConsumerAvatars() {
        return this.consumerAvatars;
    }

    public void setConsumerAvatars(List<String> consumerAvatars) {
        this.consumerAvatars = consumerAvatars;
    }

    public String getNoEnrollReason() {
        return this.noEnrollReason;
    }

    public void setNoEnrollReason(String noEnrollReason) {
        this.noEnrollReason = noEnrollReason;
    }
}
