/*
 * Holds one entry of a package list: mail number, partner, status, sender, receiver and date
 * values as strings, the package's item list, a nested PackageDyn object, and a map for keys
 * without a field. Every accessor stores or returns its field unchanged, with no parsing,
 * validation or copying, so any interpretation of dates or counts happens in the caller. The class
 * is Serializable, so an instance can be written with Java object serialization together with the
 * objects it references.
 */
package com.alibaba.mobileim.gingko.model.logistics_cainiao.list;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Java serialization writes every non-transient field, including packageItem, packageDyn and each
 * value in additionalProperties. If any of those objects is not serializable at run time,
 * writeObject fails with NotSerializableException.
 */
public class Package implements Serializable{

	private String packageId;
	/**
	 * The date fields (signedDate, consignDate, gotDate, deliveryDate) are raw strings in whatever
	 * format was stored, so comparing or sorting them needs parsing by the caller.
	 */
	private String signedDate;
	private String mailNo;
	private String partnerName;
	private String partnerCode;
	private String partnerLogoUrl;
	private String logisticsStatus;
	private String logisticsStatusDesc;
	private String logisticsGmtModified;
	private String pkgSource;
	private String pkgSourceDesc;
	private String orderSource;
	private String lastLogisticDetail;
	private String type;
	private String orderCode;
	private String tradeId;
	private String receiverName;
	private String receiverTel;
	private String receiverAddr;	//订单收货人的详细地址
	private String senderName;
	private String senderTel;
	private String postmanMobile;
	private String consignDate;
	private String gotDate;
	private String deliveryDate;
	private String senderAddr;  	//订单发货人的详细地址
	private String goodsNum; 		//包裹里的商品数量
	private String isTao;
	/**
	 * Starts as null, so getPackageItem returns null until setPackageItem runs. The setter keeps
	 * the passed list reference, so later changes to that list are visible here.
	 */
	private List<PackageItem> packageItem = null;
	private PackageDyn packageDyn;
	/**
	 * Allocated with the object, so it is never null; it receives entries that have no matching
	 * field.
	 */
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public String getMailNo() {
		return mailNo;
	}

	public void setMailNo(String mailNo) {
		this.mailNo = mailNo;
	}

	public String getPartnerName() {
		return partnerName;
	}

	public void setPartnerName(String partnerName) {
		this.partnerName = partnerName;
	}

	public String getPartnerCode() {
		return partnerCode;
	}

	public void setPartnerCode(String partnerCode) {
		this.partnerCode = partnerCode;
	}

	public String getPartnerLogoUrl() {
		return partnerLogoUrl;
	}

	public void setPartnerLogoUrl(String partnerLogoUrl) {
		this.partnerLogoUrl = partnerLogoUrl;
	}

	public String getLogisticsStatus() {
		return logisticsStatus;
	}

	public void setLogisticsStatus(String logisticsStatus) {
		this.logisticsStatus = logisticsStatus;
	}

	public String getLogisticsStatusDesc() {
		return logisticsStatusDesc;
	}

	public void setLogisticsStatusDesc(String logisticsStatusDesc) {
		this.logisticsStatusDesc = logisticsStatusDesc;
	}

	public String getLogisticsGmtModified() {
		return logisticsGmtModified;
	}

	public void setLogisticsGmtModified(String logisticsGmtModified) {
		this.logisticsGmtModified = logisticsGmtModified;
	}

	public String getPkgSource() {
		return pkgSource;
	}

	public void setPkgSource(String pkgSource) {
		this.pkgSource = pkgSource;
	}

	public String getPkgSourceDesc() {
		return pkgSourceDesc;
	}

	public void setPkgSourceDesc(String pkgSourceDesc) {
		this.pkgSourceDesc = pkgSourceDesc;
	}

	public String getOrderSource() {
		return orderSource;
	}

	public void setOrderSource(String orderSource) {
		this.orderSource = orderSource;
	}

	public String getLastLogisticDetail() {
		return lastLogisticDetail;
	}

	public void setLastLogisticDetail(String lastLogisticDetail) {
		this.lastLogisticDetail = lastLogisticDetail;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSenderTel() {
		return senderTel;
	}

	public void setSenderTel(String senderTel) {
		this.senderTel = senderTel;
	}

	public String getReceiverTel() {
		return receiverTel;
	}

	public void setReceiverTel(String receiverTel) {
		this.receiverTel = receiverTel;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getConsignDate() {
		return consignDate;
	}

	public void setConsignDate(String consignDate) {
		this.consignDate = consignDate;
	}

	public String getGotDate() {
		return gotDate;
	}

	public void setGotDate(String gotDate) {
		this.gotDate = gotDate;
	}

	public String getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(String deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public String getSignedDate() {
		return signedDate;
	}

	public void setSignedDate(String signedDate) {
		this.signedDate = signedDate;
	}

	public String getSenderAddr() {
		return senderAddr;
	}

	public void setSenderAddr(String senderAddr) {
		this.senderAddr = senderAddr;
	}

	public String getReceiverAddr() {
		return receiverAddr;
	}

	public void setReceiverAddr(String receiverAddr) {
		this.receiverAddr = receiverAddr;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public String getTradeId() {
		return tradeId;
	}

	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}

	/**
	 * Returns the raw string; callers that need a number must parse it and handle null or
	 * non-numeric text.
	 */
	public String getGoodsNum() {
		return goodsNum;
	}

	public void setGoodsNum(String goodsNum) {
		this.goodsNum = goodsNum;
	}

	public String getIsTao() {
		return isTao;
	}

	public void setIsTao(String isTao) {
		this.isTao = isTao;
	}

	public List<PackageItem> getPackageItem() {
		return packageItem;
	}

	public void setPackageItem(List<PackageItem> packageItem) {
		this.packageItem = packageItem;
	}

	public PackageDyn getPackageDyn() {
		return packageDyn;
	}

	public void setPackageDyn(PackageDyn packageDyn) {
		this.packageDyn = packageDyn;
	}

	public String getPostmanMobile() {
		return postmanMobile;
	}

	public void setPostmanMobile(String postmanMobile) {
		this.postmanMobile = postmanMobile;
	}

	/**
	 * Returns the live map, not a copy, so edits by the caller change this package's state and
	 * also what gets serialized.
	 */
	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}
	
	/**
	 * Uses HashMap.put, so a repeated name overwrites the previous value, and null names and
	 * values are allowed.
	 */
	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

	/**
	 * Lists only the identifiers, status, last detail, type and items; names, phones, addresses
	 * and most dates are left out. packageItem prints through List.toString, which calls each
	 * item's toString, and a null list prints as null.
	 */
	@Override
	public String toString() {
		return "Package{" +
				"packageId='" + packageId + '\'' +
				", mailNo='" + mailNo + '\'' +
				", logisticsStatus='" + logisticsStatus + '\'' +
				", logisticsGmtModified='" + logisticsGmtModified + '\'' +
				", lastLogisticDetail='" + lastLogisticDetail + '\'' +
				", type='" + type + '\'' +
				", orderCode='" + orderCode + '\'' +
				", tradeId='" + tradeId + '\'' +
				", packageItem=" + packageItem +
				'}';
	}
}
