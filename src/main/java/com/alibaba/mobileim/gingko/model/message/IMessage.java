/*
 * Base message contract combining the channel message, database model and Java serialization,
 * adding read and send state, conversation id and a display time string.
 */
package com.alibaba.mobileim.gingko.model.message;

import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.gingko.model.datamodel.IDBModel;

import java.io.Serializable;

public interface IMessage extends  IMsg,IDBModel,Serializable {
    void setHasRead(MessageType.ReadState isRead);
    void setHasSend(MessageType.SendState isSend);
    String getMessageTimeVisable();
    @Override
    String getFrom();
    String getConversationId();
    MessageType.ReadState getHasRead();
    MessageType.SendState getHasSend();
}
