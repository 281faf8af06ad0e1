package com.alibaba.mobileim.ui.common;

/**
 * 全局各页面名称
 */
public class PageNameConstants {
    /**聊天页面*/
    public static final String PAGE_CHAT = "Page_WangXin_Chat";
    /**设置页面*/
    public static final String PAGE_SETUP = "Page_WangXin_Setup";
    /**我的 tab*/
    public static final String PAGE_MY_TAB = "Page_WangXin_Mytab";
    /**他人名片页面*/
    public static final String PAGE_OTHER_CARD = "Page_WangXin_OtherCard";
}
