/*
 * A picture message: preview URL, width, height and file size.
 */
package com.alibaba.mobileim.channel.message;

public interface IImageMsg extends IMsg {

    String getImagePreUrl();

    int getWidth();

    int getHeight();

    int getFileSize();
}
