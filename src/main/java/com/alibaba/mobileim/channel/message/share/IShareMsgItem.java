package com.alibaba.mobileim.channel.message.share;

/**
 * One entry of a shared card: title, description, picture and link.
 */
public interface IShareMsgItem {

    String getTitle();

    String getDesc();

    String getImage();

    String getLink();
}
