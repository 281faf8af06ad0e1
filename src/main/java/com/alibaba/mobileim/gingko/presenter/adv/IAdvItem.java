/*
 * One advertisement item: the constants beside getType and getImageType name the values those
 * methods return, and the item also supplies an image URL and an action string.
 */
package com.alibaba.mobileim.gingko.presenter.adv;

public interface IAdvItem {
    /// Adv以及Adv素材的类型
    public int getType();
    public static final int ADV_TYPE_URL = 1;
    public static final int ADV_TYPE_APP = 2;
    public static final int ADV_TYPE_ACTION = 3;

    public int getImageType();
    public static final int IMAGE_TYPE_NORMAL = 1;
    public static final int IMAGE_TYPE_GIF = 2;

    public String getImageUrl();
    public String getAction();
}
