/*
 * Value holder for an image's original path, preview path, width, height and size, which are read
 * directly through package-private fields.
 */
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.YWEnum;

/**
 * 图片信息
 * 存放图片的信息
 */
public class YWImageInfo {
    //原图路径
    String mFilePath;
    //预览图路径
    String mPreFilePath;
    //原图宽度
    int mWidth;
    //原图高度
    int mHeight;
    //原图大小
    int mSize;
    //图片发送的分辨率类型
    YWEnum.SendImageResolutionType mImageResolutionType;
    /**
     * Sets every field except mImageResolutionType, which stays null.
     */
    public YWImageInfo(String filePath,String preFilePath,int width,int height,int size){
        mFilePath = filePath;
        mPreFilePath = preFilePath;
        mWidth = width;
        mHeight = height;
        mSize = size;
    }
}
