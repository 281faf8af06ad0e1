/*
 * Holds one shipment's details for display: carrier, tracking and waybill numbers, delivery
 * address, contact phone and the seller's account. It also holds a list of transit events and a
 * list of related goods. Both lists are created empty at construction and have no setters, so
 * callers fill them by adding to the lists the getters return.
 */
package com.alibaba.mobileim.gingko.model.plugin;

import java.util.ArrayList;
import java.util.List;

public class LogisticsDetailMsg {
	
	// 物流公司
	private String mCompany;
	// 物流单号
	private String mLogisticsNum;
	// 运单号
	private String mSheetNum;
	// 收货地址
	private String mLogisticsAdress;
	// 收货人联系电话
	private String mLogisticsPhone;
	// 订单详情中的卖家旺旺帐号
	private String mSellerWx;
	
	// 中转时间信息
	private List<LogisticsTransferMsg> mTransferMsgs = new ArrayList<LogisticsTransferMsg>();
	
	// 关联商品信息
	private List<LogisticsGoodsItem> mGoodsItems = new ArrayList<LogisticsGoodsItem>();
	
	public String getLogisticsAdress() {
		return mLogisticsAdress;
	}

	public void setLogisticsAdress(String mLogisticsAdress) {
		this.mLogisticsAdress = mLogisticsAdress;
	}

	public String getSellerWx() {
		return mSellerWx;
	}

	public void setSellerWx(String mSellerWx) {
		this.mSellerWx = mSellerWx;
	}

	public String getLogisticsPhone() {
		return mLogisticsPhone;
	}

	public void setLogisticsPhone(String mLogisticsPhone) {
		this.mLogisticsPhone = mLogisticsPhone;
	}

	public String getCompany() {
		return mCompany;
	}

	public void setCompany(String mCompany) {
		this.mCompany = mCompany;
	}

	public String getLogisticsNum() {
		return mLogisticsNum;
	}

	public void setLogisticsNum(String mLogisticsNum) {
		this.mLogisticsNum = mLogisticsNum;
	}

	public String getSheetNum() {
		return mSheetNum;
	}

	public void setSheetNum(String mSheetNum) {
		this.mSheetNum = mSheetNum;
	}

	/**
	 * Returns the live list rather than a copy, so changes made through it change this object.
	 */
	public List<LogisticsTransferMsg> getTransferMsgs() {
		return mTransferMsgs;
	}

	public List<LogisticsGoodsItem> getGoodsItems() {
		return mGoodsItems;
	}

}
