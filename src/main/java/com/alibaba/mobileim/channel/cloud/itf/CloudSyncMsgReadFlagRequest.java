package com.alibaba.mobileim.channel.cloud.itf;

import org.json.JSONArray;

/**
 * Marks messages from one sender as read in the cloud.
 */
public class CloudSyncMsgReadFlagRequest extends CloudFieldRequest {

    public void addMsgReceiverid(String receiverId) {
        put("receiverid", receiverId);
    }

    public void addMsgs(JSONArray msgs) {
        put("msgs", msgs);
    }
}
