/*
 * Holds one package's detail record as plain mutable fields, with a getter and setter for each
 * field and no validation, defaulting or copying in either direction. Scalar values such as
 * itemsNum and gmtCreate are kept as strings, while nested parts like the package status, fetcher,
 * receiver and trace entries are references to their own model objects. Keys that have no matching
 * field can be kept in additionalProperties through setAdditionalProperty. Setters can be called
 * in any order, since no field is derived from another.
 */
package com.alibaba.mobileim.gingko.model.logistics_cainiao.detail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Result {

	private String packageId;
	private String tradeId;
	private String orderCode;
	private String mailNo;
	private String gmtCreate;
	private String tbPackage;
	private PackageStatus packageStatus;
	private String fetcherAddress;
	private String fetcherAddressId;
	private String receiverAddress;
	private String receiverAddressId;
	private Fetcher fetcher;
	private Receiver receiver;
	/**
	 * The three list fields start as null rather than empty, so getCpList, getFullTraceDetail and
	 * getPackageItems return null until a setter runs, and callers must check before iterating.
	 */
	private List<CpList> cpList = null;
	private List<FullTraceDetail> fullTraceDetail = null;
	private List<PackageItem> packageItems = null;
	/**
	 * Held as a string; code that needs a number must parse it itself and deal with null or
	 * non-numeric text.
	 */
	private String itemsNum;
	private OnlineService onlineService;
	private Traceability traceability;
	private AdsDO adsDO;
	private String features;
	private ExtPackageAttr extPackageAttr;
	private CpBackgroundColor cpBackgroundColor;
	private String taobaoIcon;
	private Cp cp;
	private LastOneService lastOneService;
	/**
	 * Created together with the object, so it is never null even when no extra keys were stored;
	 * it holds entries that have no dedicated field.
	 */
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public String getTradeId() {
		return tradeId;
	}

	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public String getMailNo() {
		return mailNo;
	}

	public void setMailNo(String mailNo) {
		this.mailNo = mailNo;
	}

	public String getGmtCreate() {
		return gmtCreate;
	}

	public void setGmtCreate(String gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

	public String getTbPackage() {
		return tbPackage;
	}

	public void setTbPackage(String tbPackage) {
		this.tbPackage = tbPackage;
	}

	public PackageStatus getPackageStatus() {
		return packageStatus;
	}

	public void setPackageStatus(PackageStatus packageStatus) {
		this.packageStatus = packageStatus;
	}

	public String getFetcherAddress() {
		return fetcherAddress;
	}

	public void setFetcherAddress(String fetcherAddress) {
		this.fetcherAddress = fetcherAddress;
	}

	public String getFetcherAddressId() {
		return fetcherAddressId;
	}

	public void setFetcherAddressId(String fetcherAddressId) {
		this.fetcherAddressId = fetcherAddressId;
	}

	public String getReceiverAddress() {
		return receiverAddress;
	}

	public void setReceiverAddress(String receiverAddress) {
		this.receiverAddress = receiverAddress;
	}

	public String getReceiverAddressId() {
		return receiverAddressId;
	}

	public void setReceiverAddressId(String receiverAddressId) {
		this.receiverAddressId = receiverAddressId;
	}

	public Fetcher getFetcher() {
		return fetcher;
	}

	public void setFetcher(Fetcher fetcher) {
		this.fetcher = fetcher;
	}

	public Receiver getReceiver() {
		return receiver;
	}

	public void setReceiver(Receiver receiver) {
		this.receiver = receiver;
	}

	public List<CpList> getCpList() {
		return cpList;
	}

	/**
	 * Keeps the caller's list reference as given, so later changes to that list show through
	 * getCpList; the other two list setters behave the same way.
	 */
	public void setCpList(List<CpList> cpList) {
		this.cpList = cpList;
	}

	public List<FullTraceDetail> getFullTraceDetail() {
		return fullTraceDetail;
	}

	public void setFullTraceDetail(List<FullTraceDetail> fullTraceDetail) {
		this.fullTraceDetail = fullTraceDetail;
	}

	public List<PackageItem> getPackageItems() {
		return packageItems;
	}

	public void setPackageItems(List<PackageItem> packageItems) {
		this.packageItems = packageItems;
	}

	public String getItemsNum() {
		return itemsNum;
	}

	public void setItemsNum(String itemsNum) {
		this.itemsNum = itemsNum;
	}

	public OnlineService getOnlineService() {
		return onlineService;
	}

	public void setOnlineService(OnlineService onlineService) {
		this.onlineService = onlineService;
	}

	public Traceability getTraceability() {
		return traceability;
	}

	public void setTraceability(Traceability traceability) {
		this.traceability = traceability;
	}

	public AdsDO getAdsDO() {
		return adsDO;
	}

	public void setAdsDO(AdsDO adsDO) {
		this.adsDO = adsDO;
	}

	public String getFeatures() {
		return features;
	}

	public void setFeatures(String features) {
		this.features = features;
	}
	public ExtPackageAttr getExtPackageAttr() {
		return extPackageAttr;
	}

	public void setExtPackageAttr(ExtPackageAttr extPackageAttr) {
		this.extPackageAttr = extPackageAttr;
	}

	public CpBackgroundColor getCpBackgroundColor() {
		return cpBackgroundColor;
	}

	public void setCpBackgroundColor(CpBackgroundColor cpBackgroundColor) {
		this.cpBackgroundColor = cpBackgroundColor;
	}

	public String getTaobaoIcon() {
		return taobaoIcon;
	}

	public void setTaobaoIcon(String taobaoIcon) {
		this.taobaoIcon = taobaoIcon;
	}
	public Cp getCp() {
		return cp;
	}

	public void setCp(Cp cp) {
		this.cp = cp;
	}

	/**
	 * Returns the live map rather than a copy, so entries a caller puts or removes change this
	 * object's state.
	 */
	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}
	
	/**
	 * Delegates to HashMap.put, so storing a name again replaces the earlier value, and a null
	 * name or value is accepted.
	 */
	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}
	
	public LastOneService getLastOneService() {
		return lastOneService;
	}

	public void setLastOneService(LastOneService lastOneService) {
		this.lastOneService = lastOneService;
	}
	/**
	 * Prints only the identifiers, status, fetcher and receiver. Nested objects render through
	 * their own toString and unset fields appear as the text null. Lists, addresses and the
	 * remaining fields are left out, so the output is not a full dump.
	 */
	@Override
	public String toString() {
		return "Result{" +
				"packageId='" + packageId + '\'' +
				", tradeId='" + tradeId + '\'' +
				", orderCode='" + orderCode + '\'' +
				", mailNo='" + mailNo + '\'' +
				", packageStatus=" + packageStatus +
				", fetcher=" + fetcher +
				", receiver=" + receiver +
				'}';
	}
}
