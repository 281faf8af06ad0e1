package com.taobao.taopassword.data;

/**
 * 底部看店铺所数据结构
 */
public class TPCommonResult extends TPResult{
    /**
     * Shared base for TPItemResult and TPShopResult, which extend this banner.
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
