package com.alibaba.mobileim.gingko.model.message;

import android.graphics.Rect;

import com.alibaba.mobileim.channel.message.IImageMsg;

/**
 * An image message is also a file message, so it tracks downloads too.
 */
public interface IImageMessage extends IImageMsg,IFileMessage {
    Rect getOriImageSize();

    String getMimeType();
}
