/*
 * Location message whose text and coordinates can be changed after creation, on top of the channel
 * location contract.
 */
package com.alibaba.mobileim.gingko.model.message;

import com.alibaba.mobileim.channel.message.IGeoMsg;

public interface IGeoMessage extends IGeoMsg, IMessage{
    public final static int FINDINGLOCATION = 1000;//二次编辑消息对象状态,表示正在定位过程中
    public final static int UNKNOWLOCATION = 2000;//二次编辑消息对象状态,表示未成功解析位置信息
    void setContent(String content);
    void setLongitude(double longitude);
    void setLatitude(double latitude);
}
