package com.alibaba.mobileim.xplugin.support;

import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.MessageItem;

import org.json.JSONObject;

import java.util.List;

/**
 * Turns the messages of the account's own devices, from push packets or cloud sync, into message
 * items.
 */
public interface IXDeviceMsgBProcesser {
    MessageItem unpackDeviceMessage(byte[] buffer, long msgId, String key, String userId, long time);

    boolean handleCloudSyncDeviceMsg(JSONObject jsonObj, List<IMsg> msgList, long msgId, String userId, long time);
}
