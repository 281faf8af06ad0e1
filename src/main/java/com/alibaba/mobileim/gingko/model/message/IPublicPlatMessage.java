/*
 * Public-platform message interface that adds setting a sub type.
 */
package com.alibaba.mobileim.gingko.model.message;

import com.alibaba.mobileim.channel.message.pub.IPublicPlatMsg;

public interface IPublicPlatMessage extends IPublicPlatMsg, IMessage {
    public void setSubType(int sub);
}
