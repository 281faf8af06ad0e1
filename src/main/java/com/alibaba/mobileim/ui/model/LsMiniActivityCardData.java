/*
 * Carries one activity card between Android components as a Parcelable, built either from a
 * DataList by getActivityCardData or from a ServantActItem by
 * getActivityCardDataFromServantActItem. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so both must change together or every later field shifts. location,
 * visitorInfo and item are never written to the parcel, so a copy rebuilt through CREATOR holds
 * null in those three. Neither factory fills city, types, frontIds, maxNum, minNum, backStatus,
 * enrollEndTime, backCategoryId, h5Url or canEnroll, which keep their defaults.
 */
package com.alibaba.mobileim.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.LbsLocation;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.Location;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.actenrolllist.DataList;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.actenrolllist.VisitorInfo;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.servantActList.ServantActItem;

import java.util.ArrayList;
import java.util.List;

public class LsMiniActivityCardData implements Parcelable {
    public String              ownerId;
    public String              ownerName;
    public String              ownerRealName;

    public String              activityId;
    public String              title;
    public String              mainPicture;
    public String              backStatus;
    public String              activeBeginTime;
    public String              activeEndTime;
    public String              enrollEndTime;
    public LbsLocation         lbsLocation;
    public String              city;
    /**
     * Both lists start empty, but the Parcel constructor replaces them with whatever
     * createStringArrayList returns, which is null when a null list was written.
     */
    public List<String>        types      = new ArrayList<String>();
    public List<String>        frontIds   = new ArrayList<String>();
    public String              needAudit;
    public String              maxNum;
    public String              minNum;
    public String              backCategoryId;
    public String              h5Url;
    public String              fanCount;
    public String              enrollCount;
    public String              frontStatus;
    /**
     * Not parceled, so it is left null when the object is rebuilt from a Parcel.
     */
    public Location            location;
    public String              userStatus;
    public String              canEnroll;
    public String              canEdit;
    public String              paymentStatus;
    public String              activityType;
    public String              wapPaymentUrl;
    public String              tradeRecordId;
    public String              feedCount;
    public String              wapPayCode;
    public String              settlementTime;

    public String              collectionPeriod;

    /**
     * 访客信息
     */
    public VisitorInfo         visitorInfo;

    /**
     * Keeps the DataList that getActivityCardData copied from. It is not parceled, so it is null
     * after unparceling and also on cards from getActivityCardDataFromServantActItem.
     */
    public DataList            item;

    /**
     * Package-private, so code outside this package gets instances only from the two factories or
     * from CREATOR. Every field keeps its initial value here.
     */
    LsMiniActivityCardData() {
    }

    /**
     * Each read must match the type and position of the matching write in writeToParcel. Adding a
     * field in one place only misaligns every value after it.
     */
    protected LsMiniActivityCardData(Parcel in) {
        ownerId = in.readString();
        ownerName = in.readString();
        ownerRealName = in.readString();
        activityId = in.readString();
        title = in.readString();
        mainPicture = in.readString();
        backStatus = in.readString();
        activeBeginTime = in.readString();
        activeEndTime = in.readString();
        enrollEndTime = in.readString();
        // Uses the LbsLocation class loader to resolve the class name that writeParcelable stored.
        // A null that was written comes back as null.
        lbsLocation = in.readParcelable(LbsLocation.class.getClassLoader());
        city = in.readString();
        types = in.createStringArrayList();
        frontIds = in.createStringArrayList();
        needAudit = in.readString();
        maxNum = in.readString();
        minNum = in.readString();
        backCategoryId = in.readString();
        h5Url = in.readString();
        fanCount = in.readString();
        enrollCount = in.readString();
        frontStatus = in.readString();
        userStatus = in.readString();
        canEnroll = in.readString();
        canEdit = in.readString();
        paymentStatus = in.readString();
        activityType = in.readString();
        wapPaymentUrl = in.readString();
        tradeRecordId = in.readString();
        feedCount = in.readString();
        wapPayCode = in.readString();
        settlementTime = in.readString();
        collectionPeriod = in.readString();
    }

    /**
     * Required by the Parcelable contract: Android uses it to rebuild single instances and arrays
     * of them from a Parcel.
     */
    public static final Creator<LsMiniActivityCardData> CREATOR = new Creator<LsMiniActivityCardData>() {
        @Override
        public LsMiniActivityCardData createFromParcel(Parcel in) {
            return new LsMiniActivityCardData(in);
        }

        @Override
        public LsMiniActivityCardData[] newArray(int size) {
            return new LsMiniActivityCardData[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * The flags argument i is passed on only to the nested lbsLocation write.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(ownerId);
        parcel.writeString(ownerName);
        parcel.writeString(ownerRealName);
        parcel.writeString(activityId);
        parcel.writeString(title);
        parcel.writeString(mainPicture);
        parcel.writeString(backStatus);
        parcel.writeString(activeBeginTime);
        parcel.writeString(activeEndTime);
        parcel.writeString(enrollEndTime);
        parcel.writeParcelable(lbsLocation, i);
        parcel.writeString(city);
        parcel.writeStringList(types);
        parcel.writeStringList(frontIds);
        parcel.writeString(needAudit);
        parcel.writeString(maxNum);
        parcel.writeString(minNum);
        parcel.writeString(backCategoryId);
        parcel.writeString(h5Url);
        parcel.writeString(fanCount);
        parcel.writeString(enrollCount);
        parcel.writeString(frontStatus);
        parcel.writeString(userStatus);
        parcel.writeString(canEnroll);
        parcel.writeString(canEdit);
        parcel.writeString(paymentStatus);
        parcel.writeString(activityType);
        parcel.writeString(wapPaymentUrl);
        parcel.writeString(tradeRecordId);
        parcel.writeString(feedCount);
        parcel.writeString(wapPayCode);
        parcel.writeString(settlementTime);
        parcel.writeString(collectionPeriod);
    }

    /**
     * Copies field values from the DataList by reference and also keeps the DataList itself in
     * item. A null argument throws NullPointerException at the first getter call.
     */
    public static LsMiniActivityCardData getActivityCardData(DataList item) {
        LsMiniActivityCardData actItem = new LsMiniActivityCardData();
        actItem.visitorInfo = item.getVisitorInfo();
        actItem.activityId = item.getActivityId();
        actItem.ownerId = item.getOwnerId();
        actItem.activeBeginTime = item.getActiveBeginTime();
        actItem.activeEndTime = item.getActiveEndTime();
        actItem.mainPicture = item.getMainPicture();
        actItem.frontStatus = item.getFrontStatus();
        actItem.location = item.getLocation();
        actItem.lbsLocation = item.getLbsLocation();
        actItem.ownerName = item.getOwnerName();
        actItem.ownerRealName = item.getOwnerRealName();
        actItem.title = item.getTitle();
        actItem.needAudit = item.getNeedAudit();
        actItem.enrollCount = item.getEnrollCount();
        actItem.fanCount = item.getFanCount();
        actItem.userStatus = item.getUserStatus();
        actItem.paymentStatus = item.getPaymentStatus();
        actItem.activityType = item.getActivityType();
        actItem.wapPaymentUrl = item.getWapPaymentUrl();
        actItem.tradeRecordId = item.getTradeRecordId();
        actItem.feedCount = item.getFeedCount();
        actItem.item = item;
        actItem.wapPayCode = item.getWapPayCode();
        actItem.canEdit = item.getCanEdit();
        actItem.settlementTime = item.getSettlementTime();
        actItem.collectionPeriod = item.getCollectionPeriod();
        return actItem;
    }

    /**
     * 获取方式与DataList并无多大的区别
     */
    public static LsMiniActivityCardData getActivityCardDataFromServantActItem(ServantActItem item) {
        // Most values come from item.getBaseInfo(), called again for each field. frontStatus,
        // enrollCount, fanCount and canEdit come from the ServantActItem itself. A null item, or a
        // null base info, throws NullPointerException.
        LsMiniActivityCardData actItem = new LsMiniActivityCardData();
        actItem.visitorInfo = null;
        actItem.activityId = item.getBaseInfo().getActivityId();
        actItem.ownerId = item.getBaseInfo().getOwnerId();
        actItem.activeBeginTime = item.getBaseInfo().getActiveBeginTime();
        actItem.activeEndTime = item.getBaseInfo().getActiveEndTime();
        actItem.mainPicture = item.getBaseInfo().getMainPicture();
        actItem.frontStatus = item.getFrontStatus();
        // The location arrives as a string and is converted by
        // ServantActItem.getLocationFromString, whereas the DataList path copies a Location object
        // directly.
        actItem.location = ServantActItem.getLocationFromString(item.getBaseInfo().getLocation());
        actItem.lbsLocation = item.getBaseInfo().getLbsLocation();
        actItem.ownerName = item.getBaseInfo().getOwnerName();
        actItem.ownerRealName = item.getBaseInfo().getOwnerRealName();
        actItem.title = item.getBaseInfo().getTitle();
        actItem.needAudit = item.getBaseInfo().getNeedAudit();
        actItem.enrollCount = item.getEnrollCount();
        actItem.fanCount = item.getFanCount();
        // Fields with no source in ServantActItem are set to null explicitly, which matches what
        // the no-arg constructor already leaves.
        actItem.userStatus = null;
        actItem.paymentStatus = null;
        actItem.activityType = item.getBaseInfo().getActivityType();
        actItem.wapPaymentUrl = null;
        actItem.tradeRecordId = null;
        // Unlike the fields set to null around them, feedCount gets the string "0" and wapPayCode
        // an empty string, so readers get a string rather than null for cards built here.
        actItem.feedCount = "0";
        actItem.item = null;
        actItem.wapPayCode = "";
        actItem.canEdit = item.getCanEdit();
        actItem.settlementTime = null;
        actItem.collectionPeriod = null;
        return actItem;
    }
}
