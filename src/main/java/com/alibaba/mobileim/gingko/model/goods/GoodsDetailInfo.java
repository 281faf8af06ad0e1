/*
 * Holds the details of one goods item, with its price, pricing and post fee kept as strings, and
 * turns them into display text. getFinalPrice parses the price and pricing strings, prefers a
 * non-zero pricing, and formats the result with two decimals. getPricingWithSignAsString builds on
 * getFinalPrice, while the price and post-fee variants prefix the raw stored string. Setters do no
 * checking, so the formatting methods handle null or unparsable strings themselves.
 */
package com.alibaba.mobileim.gingko.model.goods;

import android.text.TextUtils;

import com.alibaba.mobileim.gingko.model.base.IBaseType;

import java.text.DecimalFormat;

public class GoodsDetailInfo implements IBaseType {

    /**
     * Fixed type code that getType returns for every instance.
     */
    public final static int GoodsDetailInfoType = 1;

    /**
     * Prefix put before each price string by the WithSign methods; it already ends in a space.
     */
    private final static String SIGN = "￥ ";
    private String msg;
    private String goodsId;
    private String name;
    private int online;
    private String otherNeeds;

    // 商品主图链接
    private String picUrl;
    /**
     * Price-like values are stored as raw strings; only getFinalPrice parses them, and only price
     * and pricing.
     */
    private String postFeeAsString;
    private String priceAsString;
    private String pricingAsString;
    private int salesCount;
    private int status;

    private int category;

    private int leafCategory;

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public String getOtherNeeds() {
        return otherNeeds;
    }

    public void setOtherNeeds(String otherNeeds) {
        this.otherNeeds = otherNeeds;
    }

    public String getPicUrl() {
        return picUrl;
    }

    /**
     * picUrl must be set first: a null picUrl makes the StringBuffer constructor throw a
     * NullPointerException. For example, "a/b.jpg" becomes "a/b.jpg_90x90.jpg".
     */
    public String getSmallPicUrl() {
        StringBuffer sb = new StringBuffer(picUrl);
        sb.append("_90x90.jpg");
        return sb.toString();
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPostFeeAsString() {
        return postFeeAsString;
    }

    public void setPostFeeAsString(String postFeeAsString) {
        this.postFeeAsString = postFeeAsString;
    }

    public String getPriceAsString() {
        return priceAsString;
    }

    public void setPriceAsString(String priceAsString) {
        this.priceAsString = priceAsString;
    }

    public String getPricingAsString() {
        return pricingAsString;
    }

    public void setPricingAsString(String pricingAsString) {
        this.pricingAsString = pricingAsString;
    }

    public int getSalesCount() {
        return salesCount;
    }

    public void setSalesCount(int salesCount) {
        this.salesCount = salesCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * An empty or null price gives "", not a bare prefix; otherwise the raw string is used
     * unformatted and a trailing space is added, so "12.5" becomes the prefix plus "12.5 ".
     */
    public String getPriceWithSignAsString() {
        return TextUtils.isEmpty(priceAsString) ? "" : SIGN + priceAsString + " ";
    }

    /**
     * The emptiness check looks at pricing, but the number shown comes from getFinalPrice. With
     * pricing "0" and price "12.5" it shows 12.50; with pricing "9.9" it shows 9.90; with pricing
     * empty it returns "".
     */
    public String getPricingWithSignAsString() {
        return TextUtils.isEmpty(pricingAsString) ? "" : SIGN + getFinalPrice();
    }

    public String getPostFeeWithSignAsString() {
        return TextUtils.isEmpty(postFeeAsString) ? "" : SIGN + postFeeAsString;
    }

    // 非零的 pricing 优先, 否则使用 price
    public String getFinalPrice() {
        // Stays 0, and so formats as "0.00", when price is null or unparsable and pricing gives
        // no non-zero value.
        double priceInDouble = 0;
        try {
            // Price is parsed first so that a usable pricing can replace it below; the catch also
            // absorbs the NullPointerException that parseDouble throws for null.
            priceInDouble = Double.parseDouble(getPriceAsString());
        } catch (Exception e) {
        }
        try {
            double pricingInDouble = Double.parseDouble(getPricingAsString());

            // A pricing of exactly zero, or one that fails to parse, leaves the price value in
            // place.
            if (pricingInDouble != 0) {
                priceInDouble = pricingInDouble;
            }
        } catch (Exception e) {
        }

        // new DecimalFormat() takes the default locale's symbols, so the decimal separator may be
        // a comma on some devices. The pattern has no grouping and rounds half-even: 12345.678
        // becomes "12345.68".
        DecimalFormat format = new DecimalFormat();
        format.applyPattern("0.00");

        return format.format(priceInDouble);
    }

    /**
     * Lets code that holds an IBaseType tell this model apart by its fixed code.
     */
    @Override
   public int getType() {
        return GoodsDetailInfoType;
    }

    public int getLeafCategory() {
        return leafCategory;
    }

    public void setLeafCategory(int leafCategory) {
        this.leafCategory = leafCategory;
    }
}
