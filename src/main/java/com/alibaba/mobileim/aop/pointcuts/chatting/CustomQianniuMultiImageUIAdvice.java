package com.alibaba.mobileim.aop.pointcuts.chatting;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.channel.event.IWxCallback;

/**
 * 千牛多图浏览：设备图片消息的图片由开发者下载
 */
public interface CustomQianniuMultiImageUIAdvice extends Advice {

    /**
     * 把url对应的图片下载保存到filePath，进度和结果经listener通知
     *
     * @return 是否已下载
     */
    boolean downloadAndSaveDeviceImageMsgImage(String url, String filePath, int type, IWxCallback listener, String longUserId);
}
