/*
 * A parcelable holder for one bought item of an order: ids, title, picture, price text, quantity
 * and sku description, all set through setters and written to and read from a Parcel in one fixed
 * field order.
 */
package com.alibaba.mobileim.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One bought item of an Order.
 */
public class OrderDetail implements Parcelable {

    private String orderId;
    private String itemId;
    private String title;
    private String pic;
    private String price;
    private int quantity;
    private String skuDesc;

    public OrderDetail() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them; changing one order without the
     * other shifts every later field.
     */
    public OrderDetail(Parcel in) {
        orderId = in.readString();
        itemId = in.readString();
        title = in.readString();
        pic = in.readString();
        price = in.readString();
        quantity = in.readInt();
        skuDesc = in.readString();
    }

    /**
     * Used by Parcel readers to rebuild single instances and typed arrays.
     */
    public static final Creator<OrderDetail> CREATOR = new Creator<OrderDetail>() {
        @Override
        public OrderDetail createFromParcel(Parcel in) {
            return new OrderDetail(in);
        }

        @Override
        public OrderDetail[] newArray(int size) {
            return new OrderDetail[size];
        }
    };

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Getter names differ from the fields: this returns pic, getCount returns quantity and getSku
     * returns skuDesc.
     */
    public String getPicUrl() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getCount() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getSku() {
        return skuDesc;
    }

    public void setSkuDesc(String skuDesc) {
        this.skuDesc = skuDesc;
    }

    @Override
    public int describeContents() {
        // 0 because no special objects such as file descriptors are flattened.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the read order of the Parcel constructor: orderId, itemId, title, pic,
        // price, quantity, skuDesc.
        dest.writeString(orderId);
        dest.writeString(itemId);
        dest.writeString(title);
        dest.writeString(pic);
        dest.writeString(price);
        dest.writeInt(quantity);
        dest.writeString(skuDesc);
    }
}
