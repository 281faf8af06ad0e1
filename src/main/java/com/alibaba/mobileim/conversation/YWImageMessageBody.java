/*
 * Image body that holds the dimensions, the MIME type and up to three addresses: the message
 * content, a preview URL and an original-image URL. getContent(type) picks one of them by the
 * requested resolution and falls back to the content.
 */
package com.alibaba.mobileim.conversation;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.YWEnum;

/**
 * 图片消息体
 */
public class YWImageMessageBody extends YWFileMessageBody {

    private static final long serialVersionUID = 1L;

    private int mWidth;
    private int mHeight;
    private String mOriContent;
    private String mPreviewUrl;
    private String mMimeType;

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
        // An empty string counts as absent, the same as null.
        return !TextUtils.isEmpty(mOriContent);
    }

    /**
     * This class has no getter for the preview URL; it is read only through getContent(type).
     */
    public void setPreviewUrl(String previewUrl) {
        mPreviewUrl = previewUrl;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }

    /**
     * 缩略图取预览地址，原图取原图地址；没有时都用大图地址（消息内容）
     */
    public String getContent(YWEnum.ShowImageResolutionType type) {
        // For example, THUMNAIL_IMAGE with previewUrl "p" returns "p". If previewUrl is null or
        // empty, the call falls through to the checks below.
        if (type == YWEnum.ShowImageResolutionType.THUMNAIL_IMAGE && !TextUtils.isEmpty(mPreviewUrl)) {
            return mPreviewUrl;
        }
        if (type == YWEnum.ShowImageResolutionType.ORIGINAL_IMAGE && hasOriginalImageAtServer()) {
            return mOriContent;
        }
        // Every other case ends here, including ORIGINAL_IMAGE without a stored original and a
        // null type.
        return getContent();
    }
}
