package com.alibaba.util;

import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * File transfer messages (subtype 113) carry a JSON description of the file as their content.
 */
public class FileTransferWxSdkProcesser {

    private static final String TAG = "FileTransferWxSdkProcesser";

    /**
     * A synced file message keeps its JSON content; its size is read for the list.
     */
    public static void reworkCloudFileTransferMsg(MessageItem item, List<IMsg> msgs) {
        try {
            JSONObject json = new JSONObject(item.getContent());
            item.setFileSize((int) json.optLong("nodeSize", json.optLong("size")));
        } catch (JSONException e) {
            WxLog.w(TAG, "reworkCloudFileTransferMsg", e);
        } catch (NullPointerException e) {
            WxLog.w(TAG, "reworkCloudFileTransferMsg: no content");
        }
    }

    public static String packTribeFileTransferMsg(IMsg msg) {
        return msg.getContent();
    }
}
