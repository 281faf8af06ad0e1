/*
 * Carries one order's header fields and its list of OrderDetail lines between Android components
 * as a Parcelable. writeToParcel and the Parcel constructor must handle the fields in the same
 * sequence: orderId, title, status, createTime, payTime, remark, count, extra, then details.
 * payDesc, payPrice and sellerNick have setters but are never parceled, so a copy read back from a
 * parcel has them null.
 */
package com.alibaba.mobileim.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import unnamed.OrderCreator;

public class Order implements Parcelable{

	
    /**
     * 订单号
     */
    private String orderId;
    /**
     * 标题
     */
    private String title;
    /**
     * 状态
     */
    private String status;
    /**
     * 创建时间
     */
    private String createTime;
    /**
     * 付款时间
     */
    private String payTime;
    /**
     * 数量
     */
    private int count;
    /**
     * 备注信息
     */
    private String remark;
    /**
     * 扩展信息
     */
    private String extra;
    /**
     * 订单明细
     */
    private List<OrderDetail> details;
    
    /**
     * Leaves details null until setDetails is called, unlike the Parcel constructor.
     */
    public Order(){
        
    }
    
    public Order(Parcel in) {
        // The list is created first because readTypedList fills a supplied list; as a result,
        // details is never null after unparceling.
        details = new ArrayList<OrderDetail>();
        orderId = in.readString();
        title = in.readString();
        status = in.readString();
        createTime = in.readString();
        payTime = in.readString();
        remark = in.readString();
        // count is read between remark and extra because that is where writeToParcel puts it;
        // moving it on only one side misaligns every later field.
        count = in.readInt();
        extra = in.readString();
        in.readTypedList(details, OrderDetail.CREATOR);
    }
    
    /**
     * Android looks up this static CREATOR field to rebuild Order objects from a parcel.
     */
    @SuppressWarnings("rawtypes")
    public static final Creator CREATOR = new OrderCreator();

    public String getOrderId() {
        return orderId;
    }
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getCreateTime() {
        return createTime;
    }
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
    public String getPayTime() {
        return payTime;
    }
    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }
    public List<OrderDetail> getDetails() {
        return details;
    }
    public void setDetails(List<OrderDetail> details) {
        this.details = details;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeString(title);
        dest.writeString(status);
        dest.writeString(createTime);
        dest.writeString(payTime);
        dest.writeString(remark);
        dest.writeInt(count);
        dest.writeString(extra);
        // Written last so that it matches the final readTypedList in the constructor.
        dest.writeTypedList(details);
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }    
    
    private String payDesc;
    private String payPrice;
    private String sellerNick;

    /**
     * Writes the same status field as setStatus; there is no separate order-status field.
     */
    public void setOrderStatus(String orderStatus) {
        this.status = orderStatus;
    }

    public void setPayDesc(String payDesc) {
        this.payDesc = payDesc;
    }

    public void setPayPrice(String payPrice) {
        this.payPrice = payPrice;
    }

    public void setSellerNick(String sellerNick) {
        this.sellerNick = sellerNick;
    }

    public String getSellerNick() {
        return sellerNick;
    }

}
