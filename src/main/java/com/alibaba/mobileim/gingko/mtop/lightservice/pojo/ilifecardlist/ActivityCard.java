/*
 * Holds one activity card's data, mostly as strings plus a location and a list of type strings,
 * and carries it across Android Parcels. writeToParcel and the Parcel constructor handle the same
 * twenty-five fields in the same order, so the two must always change together. CREATOR routes
 * unparceling through that constructor. CardData.setCard also builds instances from a JSON string
 * through JSONUtil, using the no-argument constructor. Two count getters substitute "0" for
 * missing values, and the raw JSON text is kept beside the parsed fields.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifecardlist;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.LbsLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ICard, so it is Parcelable and exposes its raw JSON through getContentStr.
 */
public class ActivityCard implements ICard {

    private String ownerRealName;
    private String location; //活动举办地点
    private String ownerId; //活动发起人userId
    private String city; //活动举办城市
    private String activityId; //活动id
    private String title; //活动标题
    private String mainPicture; //活动主图
    private String backStatus; //后台活动状态
    private String activeBeginTime; //活动开始时间
    private String fanCount;
    private String activeEndTime;
    private String enrollCount;
    private String frontStatus;
    private String fan; //是否关注
    private String enrollEndTime; //报名截至时间
    private String fee;
    private LbsLocation lbsLocation;
    /**
     * Starts as an empty list, but unparceling replaces it with whatever list was written, which
     * comes back as null if null was written.
     */
    private List<String> types = new ArrayList<>();

    private String activityType; //活动类型
    private String maxPrice; //价格
    private String price; //活动最低价格
    private String discountPrice; //兼容商品报名表单价格
    private String maxDiscountPrice; //兼容商品报名表单价格（高）

    private String recommend;
    /**
     * getContentStr and getmContentStr both read this same field, and both setter pairs write it.
     */
    private String mContentStr; //卡片内容的json串

    /**
     * Used when the card is filled through setters or by JSON mapping rather than from a Parcel.
     */
    public ActivityCard() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel data carries no field
     * names, so one reordered or missing read shifts every later value into the wrong field.
     */
    public ActivityCard(Parcel source) {
        this.ownerRealName = source.readString();
        this.location = source.readString();
        this.ownerId = source.readString();
        this.city = source.readString();
        this.activityId = source.readString();
        this.title = source.readString();
        this.mainPicture = source.readString();
        this.backStatus = source.readString();
        this.activeBeginTime = source.readString();
        this.fanCount = source.readString();
        this.activeEndTime = source.readString();
        this.enrollCount = source.readString();
        this.frontStatus = source.readString();
        this.fan = source.readString();
        this.enrollEndTime = source.readString();
        this.fee = source.readString();
        // A null written by writeParcelable comes back here as null, so lbsLocation may be null
        // after a round trip.
        this.lbsLocation = source.readParcelable(LbsLocation.class.getClassLoader());
        // Strings written by writeList are restored as Strings in a new ArrayList, or as null if a
        // null list was written.
        this.types = source.readArrayList(List.class.getClassLoader());
        this.activityType = source.readString();
        this.maxPrice = source.readString();
        this.price = source.readString();
        this.discountPrice =  source.readString();
        this.maxDiscountPrice =  source.readString();
        this.recommend =  source.readString();
        this.mContentStr =  source.readString();
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    /**
     * Writes maxPrice, not price, despite the parameter name; price is set only by setPrice.
     */
    public void setMaxPrice(String price) {
        this.maxPrice = price;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Satisfies ICard and returns the same field as getmContentStr.
     */
    @Override
    public String getContentStr() {
        return this.mContentStr;
    }

    public void setContentStr(String contentStr){
        this.mContentStr= contentStr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ownerRealName);
        dest.writeString(location);
        dest.writeString(ownerId);
        dest.writeString(city);
        dest.writeString(activityId);
        dest.writeString(title);
        dest.writeString(mainPicture);
        dest.writeString(backStatus);
        dest.writeString(activeBeginTime);
        dest.writeString(fanCount);
        dest.writeString(activeEndTime);
        dest.writeString(enrollCount);
        dest.writeString(frontStatus);
        dest.writeString(fan);
        dest.writeString(enrollEndTime);
        dest.writeString(fee);
        dest.writeParcelable(lbsLocation, flags);
        dest.writeList(types);
        dest.writeString(activityType);
        dest.writeString(maxPrice);
        dest.writeString(price);
        dest.writeString(discountPrice);
        dest.writeString(maxDiscountPrice);
        dest.writeString(recommend);
        dest.writeString(mContentStr);
    }

    /**
     * Android looks up this static field to recreate cards. createFromParcel delegates to the
     * Parcel constructor, and newArray only allocates an empty array.
     */
    public static final Parcelable.Creator<ActivityCard> CREATOR = new Parcelable.Creator<ActivityCard>() {

        public ActivityCard createFromParcel(Parcel source) {
            return new ActivityCard(source);
        }

        public ActivityCard[] newArray(int size) {
            return new ActivityCard[size];
        }
    };

    public String getOwnerRealName() {
        return ownerRealName;
    }

    public void setOwnerRealName(String ownerRealName) {
        this.ownerRealName = ownerRealName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMainPicture() {
        return mainPicture;
    }

    public void setMainPicture(String mainPicture) {
        this.mainPicture = mainPicture;
    }

    public String getBackStatus() {
        return backStatus;
    }

    public void setBackStatus(String backStatus) {
        this.backStatus = backStatus;
    }

    public String getActiveBeginTime() {
        return activeBeginTime;
    }

    public void setActiveBeginTime(String activeBeginTime) {
        this.activeBeginTime = activeBeginTime;
    }

    public String getFanCount() {
        // Returns "0" when fanCount is null or empty, so a card whose JSON lacked the count shows
        // 0 fans. The stored field itself stays null and is parceled as null.
        return TextUtils.isEmpty(fanCount) ? "0" : fanCount;
    }

    public void setFanCount(String fanCount) {
        this.fanCount = fanCount;
    }

    public String getActiveEndTime() {
        return activeEndTime;
    }

    public void setActiveEndTime(String activeEndTime) {
        this.activeEndTime = activeEndTime;
    }

    public String getEnrollCount() {
        // Same fallback as getFanCount: null or "" becomes "0". Any other text, even non-numeric
        // text, is returned unchanged.
        return TextUtils.isEmpty(enrollCount) ? "0" : enrollCount;
    }

    public void setEnrollCount(String enrollCount) {
        this.enrollCount = enrollCount;
    }

    public String getFrontStatus() {
        return frontStatus;
    }

    public void setFrontStatus(String frontStatus) {
        this.frontStatus = frontStatus;
    }

    public LbsLocation getLbsLocation() {
        return lbsLocation;
    }

    public void setLbsLocation(LbsLocation lbsLocation) {
        this.lbsLocation = lbsLocation;
    }

    /**
     * Returns the live list, not a copy, so changes made by callers alter the card.
     */
    public List<String> getTypes() {
        return types;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }

    /**
     * A second accessor pair for mContentStr, sharing its state with getContentStr and
     * setContentStr.
     */
    public String getmContentStr() {
        return mContentStr;
    }

    public void setmContentStr(String mContentStr) {
        this.mContentStr = mContentStr;
    }

    public String getFan() {
        return fan;
    }

    public void setFan(String fan) {
        this.fan = fan;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getMaxDiscountPrice() {
        return maxDiscountPrice;
    }

    public void setMaxDiscountPrice(String maxDiscountPrice) {
        this.maxDiscountPrice = maxDiscountPrice;
    }

    public String getRecommend() {
        return recommend;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }
}
