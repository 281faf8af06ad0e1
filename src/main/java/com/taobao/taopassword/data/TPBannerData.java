package com.taobao.taopassword.data;

/**
 * 底部看店铺所数据结构
 */
public class TPBannerData extends TPBaseResult{
    /**
     * Shared base for TPItemData and TPRankData, which extend this banner.
     */
    public String title;
    public String text;
    public String picUrl;
    /**
     * 左按钮文字
     */
    public String leftBtnText;
    /**
     * 右按钮文字
     */
    public String rightBtnText;
}
