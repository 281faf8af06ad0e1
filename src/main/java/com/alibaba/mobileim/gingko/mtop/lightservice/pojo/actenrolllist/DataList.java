/*
 * Mutable bean for one activity record. Every field is private with a plain getter and setter, and
 * no method validates, converts or links values. Statuses, counts and times are all held as
 * Strings exactly as set. Nested Location, LbsLocation and VisitorInfo objects are held by
 * reference, and keys without a dedicated field can go into additionalProperties.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.actenrolllist;

import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.LbsLocation;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataList {

	/**
	 * 发起者的阿里凯ID
	 **/
	private String ownerId;

	/**
	 * 发起者的阿里凯用户名
	 **/
	private String ownerName;

	/**
	 * 发起者的真实名称
	 **/
	private String ownerRealName;

	/**
	 * 招募ID/活动ID
	 **/
	private String activityId;

	/**
	 * 文章标题
	 **/
	private String title;

	/**
	 * 封面图片
	 **/
	private String mainPicture;

	/**
	 * 后台状态。0，有效；1，删除
	 **/
	private String backStatus;
	
	/**
	 * The three time fields are raw Strings; nothing in this class parses them, checks their
	 * format, or orders begin, end and enrollEndTime against each other.
	 */
	private String activeBeginTime;

	
	private String activeEndTime;

	
	private String enrollEndTime;

	/**
	 * 报名结算日期
	 */
	private String settlementTime;
	
	
	/**
	 * location and lbsLocation are separate references that no setter keeps in step; either stays
	 * null until it is set.
	 */
	private Location location;

	private LbsLocation lbsLocation;

	
	/**
	 * city is stored apart from location, and Location has its own city, so setCity and
	 * setLocation can hold different cities.
	 */
	private String city;

	
	/**
	 * types and frontIds start as empty lists, so their getters return a non-null list unless a
	 * setter has been passed null.
	 */
	private List<String> types = new ArrayList<String>();

	
	private List<String> frontIds = new ArrayList<String>();

	
	/**
	 * needAudit is a String, not a boolean, so callers compare text rather than test a flag.
	 */
	private String needAudit;

	/**
	 * 报名上限
	 **/
	private String maxNum;

	/**
	 * 成团人数
	 **/
	private String minNum;
	
	/**
	 * 后台类别分类
	 */
	private String backCategoryId;
	
	/**
	 * 手机页面URL
	 */
	private String h5Url;
	
	/**
	 * feedCount, fanCount, enrollCount, maxNum and minNum are all Strings. Any numeric use, such
	 * as comparing enrollCount with maxNum, needs parsing by the caller, and nothing here guards
	 * against non-numeric or null text.
	 */
	private String feedCount;

	/**
	 * 粉丝数量 
	 */
	private String fanCount;

	
	private String enrollCount;

	/**
	 * visitorInfo carries its own userStatus and tradeRecordId. These are independent of the
	 * same-named fields declared further down in this class, and no method copies one to the
	 * other.
	 */
	private VisitorInfo visitorInfo;
	
	/**
	 * frontStatus is independent of backStatus; no method derives one from the other.
	 */
	private String frontStatus;
	
	/**
	 * 是否可以报名 0(默认)--未报名,还在报名时间内，未达到人数上限 1--已经报名 2--不可报名（不在报名时间、已满员、主人）
	 **/
	private String canEnroll;
	
	private String collectionPeriod;
	
	//0 - 可编辑  1 - 不可编辑
	private String canEdit;

	/**
	 * Created once and never replaced. setAdditionalProperty puts into it, so a repeated name
	 * overwrites the earlier value. getAdditionalProperties hands out this same live map, so edits
	 * made through it change this object.
	 */
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	/**
	 * 发起者的阿里凯ID
	 * 
	 * @return ownerId 发起者的阿里凯ID
	 **/
	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	/**
	 * 发起者的阿里凯用户名
	 * 
	 * @return ownerName 发起者的阿里凯用户名
	 **/
	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	/**
	 * 发起者的真实名称
	 * 
	 * @return ownerRealName 发起者的真实名称
	 **/
	public String getOwnerRealName() {
		return ownerRealName;
	}

	public void setOwnerRealName(String ownerRealName) {
		this.ownerRealName = ownerRealName;
	}

	/**
	 * 招募ID/活动ID
	 * 
	 * @return activityId 招募ID/活动ID
	 **/
	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	/**
	 * 文章标题
	 * 
	 * @return title 文章标题
	 **/
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 封面图片
	 * 
	 * @return mainPicture 封面图片
	 **/
	public String getMainPicture() {
		return mainPicture;
	}

	public void setMainPicture(String mainPicture) {
		this.mainPicture = mainPicture;
	}

	/**
	 * 后台状态。0，有效；1，删除
	 * 
	 * @return backStatus 后台状态。0，有效；1，删除
	 **/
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

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public LbsLocation getLbsLocation() {
		return lbsLocation;
	}

	public String getSettlementTime() {
		return settlementTime;
	}

	public void setSettlementTime(String settlementTime) {
		this.settlementTime = settlementTime;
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

	public List<String> getTypes() {
		return types;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes to that list show up here.
	 * Passing null makes getTypes return null.
	 */
	public void setTypes(List<String> types) {
		this.types = types;
	}

	public List<String> getFrontIds() {
		return frontIds;
	}

	/**
	 * Same as setTypes: the list is shared with the caller, and null is accepted.
	 */
	public void setFrontIds(List<String> frontIds) {
		this.frontIds = frontIds;
	}

	public String getNeedAudit() {
		return needAudit;
	}

	public void setNeedAudit(String needAudit) {
		this.needAudit = needAudit;
	}

	/**
	 * 报名上限
	 * 
	 * @return maxNum 报名上限
	 **/
	public String getMaxNum() {
		return maxNum;
	}

	public void setMaxNum(String maxNum) {
		this.maxNum = maxNum;
	}

	/**
	 * 成团人数
	 * 
	 * @return minNum 成团人数
	 **/
	public String getMinNum() {
		return minNum;
	}

	public void setMinNum(String minNum) {
		this.minNum = minNum;
	}

	public String getBackCategoryId() {
		return backCategoryId;
	}

	public void setBackCategoryId(String backCategoryId) {
		this.backCategoryId = backCategoryId;
	}

	public String getH5Url() {
		return h5Url;
	}

	public void setH5Url(String h5Url) {
		this.h5Url = h5Url;
	}

	public String getFanCount() {
		return fanCount;
	}

	public void setFanCount(String fanCount) {
		this.fanCount = fanCount;
	}

	public String getEnrollCount() {
		return enrollCount;
	}

	public void setEnrollCount(String enrollCount) {
		this.enrollCount = enrollCount;
	}

	public VisitorInfo getVisitorInfo() {
		return visitorInfo;
	}

	public void setVisitorInfo(VisitorInfo visitorInfo) {
		this.visitorInfo = visitorInfo;
	}

	public String getFrontStatus() {
		return frontStatus;
	}

	public void setFrontStatus(String frontStatus) {
		this.frontStatus = frontStatus;
	}

	public String getCanEnroll() {
		return canEnroll;
	}

	public void setCanEnroll(String canEnroll) {
		this.canEnroll = canEnroll;
	}

	public String getCanEdit() {
		return canEdit;
	}

	public void setCanEdit(String canEdit) {
		this.canEdit = canEdit;
	}

	
	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

	/**
	 * Separate from visitorInfo's userStatus; setting one leaves the other unchanged.
	 */
	private String userStatus;
	
	private String paymentStatus;

	public String getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}


	public String getPaymentStatus() {
		return paymentStatus;
	}

	public void setPaymentStatus(String paymentStatus) {
		this.paymentStatus = paymentStatus;
	}
	
	private String activityType;

	public String getActivityType() {
		return activityType;
	}

	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}

	/**
	 * wapPaymentUrl and wapPayCode are set independently; nothing here checks that both are
	 * present together.
	 */
	private String wapPaymentUrl;

	public String getWapPaymentUrl() {
		return wapPaymentUrl;
	}

	public void setWapPaymentUrl(String wapPaymentUrl) {
		this.wapPaymentUrl = wapPaymentUrl;
	}

	/**
	 * Separate from visitorInfo's tradeRecordId, so the two values can differ.
	 */
	private String tradeRecordId;

	public String getTradeRecordId() {
		return tradeRecordId;
	}

	public void setTradeRecordId(String tradeRecordId) {
		this.tradeRecordId = tradeRecordId;
	}

	public String getFeedCount() {
		return feedCount;
	}

	public void setFeedCount(String feedCount) {
		this.feedCount = feedCount;
	}

	private String wapPayCode;

	public String getWapPayCode() {
		return wapPayCode;
	}

	public void setWapPayCode(String wapPayCode) {
		this.wapPayCode = wapPayCode;
	}

	public String getCollectionPeriod() {
		return collectionPeriod;
	}

	public void setCollectionPeriod(String collectionPeriod) {
		this.collectionPeriod = collectionPeriod;
	}
}
