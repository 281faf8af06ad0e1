package com.alibaba.mobileim.utility.custommsg;

import com.alibaba.mobileim.gingko.model.message.Message;

/**
 * Shows a device image message as an ordinary image message.
 */
public class DeviceMsgKProcesser {

    public static final int SUB_TYPE_IMAGE = 1;

    /**
     * A copy of message that is an image message with the device message's picture.
     */
    public static Message createDeviceImageMessage(DeviceMsg deviceMsg, Message message) {
        Message image = new Message();
        image.setMsgId(message.getMsgId());
        image.setConversationId(message.getConversationId());
        image.setAuthorId(message.getAuthorId());
        image.setAuthorName(message.getAuthorName());
        image.setTime(message.getTime());
        image.setSubType(SUB_TYPE_IMAGE);
        image.setContent(deviceMsg.getUrl());
        image.setPreviewUrl(deviceMsg.getPreviewUrl());
        image.setWidth(deviceMsg.getWidth());
        image.setHeight(deviceMsg.getHeight());
        image.setFileSize(deviceMsg.getSize());
        return image;
    }
}
