package com.alibaba.mobileim.channel.message.pub;

/**
 * An article with a picture and text.
 */
public interface IPublicPlatImageItemMsg extends IPublicPlatItemMsg {

    String getItemDesc();

    String getItemPicUrl();

    int getItemImageWidth();

    int getItemImageHeight();
}
