package com.taobao.taopassword.data;

import android.graphics.Bitmap;

/**
 * 图片搜索底部数据结构
 */
public class TPImageData {
    /**
     * Unlike the other bottom data, this does not extend TPResult.
     */
    public Bitmap image;
    public String text;
}
