/*
 * Models one bought order and the list of its items. It is Parcelable so the order list can hand
 * it to the detail screen. writeToParcel writes ten strings in a fixed order and then the item
 * list as one Serializable. CREATOR reads them back in that same order into a new Order. Any field
 * that is added must be written and read at the same position in both places.
 */
package com.alibaba.mobileim.gingko.model.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.mobileim.gingko.model.base.IBaseType;

import java.util.ArrayList;
import java.util.List;

/**
 * A bought order with its items. The order list hands it on to the detail screen as a parcel.
 */
public class Order implements Parcelable, IBaseType {

	private String bizOrderId;
	private String createTime;
	private String completeTime;
	private String sellerId;
	private String sellerNick;
	private String statusCode;
	private String statusDesc;
	private String orderStatus;
	private String payPrice;
	private String payDesc;
	private List<OrderDetail> orderDetail;

	public String getBizOrderId() {
		return bizOrderId;
	}

	public void setBizOrderId(String bizOrderId) {
		this.bizOrderId = bizOrderId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCompleteTime() {
		return completeTime;
	}

	public void setCompleteTime(String completeTime) {
		this.completeTime = completeTime;
	}

	public String getSellerId() {
		return sellerId;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public String getSellerNick() {
		return sellerNick;
	}

	public void setSellerNick(String sellerNick) {
		this.sellerNick = sellerNick;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getPayPrice() {
		return payPrice;
	}

	public void setPayPrice(String payPrice) {
		this.payPrice = payPrice;
	}

	public String getPayDesc() {
		return payDesc;
	}

	public void setPayDesc(String payDesc) {
		this.payDesc = payDesc;
	}

	public List<OrderDetail> getOrderDetail() {
		return orderDetail;
	}

	public void setOrderDetail(List<OrderDetail> orderDetail) {
		this.orderDetail = orderDetail;
	}

	@Override
	public int getType() {
		// Returns the constant type code 2 for every Order; IBaseType callers use this code to
		// tell the model apart from other types.
		return 2;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the parcel carries only strings and a serialized list, with no file
		// descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of this array must match the order of the reads in createFromParcel. For
		// example, swapping sellerId and sellerNick here without swapping them there would put the
		// nick into sellerId.
		for (String field : new String[] {bizOrderId, createTime, completeTime, sellerId, sellerNick, statusCode,
				statusDesc, orderStatus, payPrice, payDesc}) {
			dest.writeString(field);
		}
		// The list is copied into an ArrayList because writeSerializable needs a Serializable
		// object and a plain List is not one. OrderDetail is Serializable, so the whole list
		// serializes. A null list is written as null and read back as null.
		dest.writeSerializable(orderDetail == null ? null : new ArrayList<OrderDetail>(orderDetail));
	}

	public static final Creator<Order> CREATOR = new Creator<Order>() {
		@Override
		@SuppressWarnings("unchecked")
		public Order createFromParcel(Parcel source) {
			// The fields are assigned directly because Order has no constructor that takes a
			// Parcel.
			Order order = new Order();
			order.bizOrderId = source.readString();
			order.createTime = source.readString();
			order.completeTime = source.readString();
			order.sellerId = source.readString();
			order.sellerNick = source.readString();
			order.statusCode = source.readString();
			order.statusDesc = source.readString();
			order.orderStatus = source.readString();
			order.payPrice = source.readString();
			order.payDesc = source.readString();
			// The unchecked cast holds because writeToParcel always writes either an ArrayList of
			// OrderDetail or null.
			order.orderDetail = (List<OrderDetail>) source.readSerializable();
			return order;
		}

		@Override
		public Order[] newArray(int size) {
			return new Order[size];
		}
	};
}
