package com.alibaba.mobileim.channel.message.pub;

import java.util.List;

/**
 * A public account message (subtypes 13 and 14): one or more articles.
 */
public interface IPublicPlatMsg {

    List<IPublicPlatItemMsg> getPubMessages();

    int getSubType();
}
