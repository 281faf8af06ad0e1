/*
 * Holds the coupon bottom view's fields: title, text, picture, price split into prefix and suffix
 * parts, button labels and a description.
 */
package com.taobao.taopassword.data;

/**
 * 底部优惠券所数据结构
 */
public class TPCouponResult extends TPResult{
    public String title;
    public String text;
    public String picUrl;
    public String subTitle;
    public String price;
    public String prefixPrice;
    public String suffixPrice;
    /**
     * 左按钮文字
     */
    public String leftButtonText;
    /**
     * 右按钮文字
     */
    public String rightButtonText;
    public String description;
}
