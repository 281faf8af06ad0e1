package com.alibaba.mobileim.conversation;

import android.text.TextUtils;

/**
 * 图片消息体
 */
public class YWImageMessageBody extends YWFileMessageBody {

    private static final long serialVersionUID = 1L;

    private int mWidth;
    private int mHeight;
    private String mOriContent;

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    /**
     * @return 原图地址
     */
    public String getOriContent() {
        return mOriContent;
    }

    public void setOriContent(String oriContent) {
        mOriContent = oriContent;
    }

    /**
     * @return 服务端是否存有原图
     */
    public boolean hasOriginalImageAtServer() {
        return !TextUtils.isEmpty(mOriContent);
    }
}
