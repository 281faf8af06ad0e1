package com.alibaba.mobileim.channel.upload.args;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.message.IMsg;

import org.json.JSONObject;

/**
 * Builds the arguments of a file upload for a message.
 */
interface ArgCreator {

    JSONObject createArgs(EgoAccount account, String toId, IMsg msg, boolean isGroup);
}
