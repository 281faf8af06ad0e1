package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.message.dynamic.DynamicMsg;
import com.alibaba.mobileim.channel.message.dynamic.DynamicMsgPacker;
import com.alibaba.util.FileTransferWxSdkProcesser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Type 0xd7 carries two kinds of tribe messages:
 * <ul>
 * <li>dynamic cards (subtype 112), body {"bizType","bizUuid","opType":"add"|"update","title",
 * "originMsgId"}; the entry's "exData" names the "biz_account". An update replaces the card
 * originMsgId: in the batch being read when it is there, else it comes as a card with that
 * id;</li>
 * <li>files (subtype 113), body the file's JSON description.</li>
 * </ul>
 */
public class PushTribe0xd7MsgPacker extends PushTribeBaseMsgPacker {

    public static final int SUB_TYPE_DYNAMIC = 112;
    public static final int SUB_TYPE_FILE = 113;

    private List<MessageItem> batch;

    /**
     * @param batch   the messages read so far from the same push, which an update may change
     * @param entry   the entry
     * @param extData the sender's client data
     */
    public int unpackData(List<MessageItem> batch, JSONObject entry, String extData) {
        this.batch = batch;
        try {
            return unpackData(entry.toString());
        } finally {
            this.batch = null;
        }
    }

    @Override
    protected boolean unpackContent(JSONObject entry) throws JSONException {
        JSONObject body = contentObject();
        if (body != null && body.has("bizType")) {
            String opType = body.optString("opType");
            long id = uuid;
            if ("update".equals(opType) && body.has("originMsgId")) {
                id = body.optLong("originMsgId");
                if (batch != null) {
                    for (MessageItem old : batch) {
                        if (old.getMsgId() == id && old instanceof DynamicMsg) {
                            old.setContent(body.toString());
                            new DynamicMsgPacker((DynamicMsg) old).unpackData(body.toString());
                            return true;
                        }
                    }
                }
            }
            DynamicMsg item = fill(new DynamicMsg(id), SUB_TYPE_DYNAMIC);
            item.setContent(body.toString());
            JSONObject exData = entry.optJSONObject("exData");
            if (exData != null) {
                item.setBizAccount(exData.optString("biz_account", null));
            }
            if (new DynamicMsgPacker(item).unpackData(body.toString()) != 0) {
                return false;
            }
            msgItems.add(item);
            return true;
        }
        String content = contentString();
        if (content == null) {
            return false;
        }
        MessageItem item = newItem(uuid, SUB_TYPE_FILE);
        item.setContent(content);
        FileTransferWxSdkProcesser.reworkCloudFileTransferMsg(item, null);
        msgItems.add(item);
        return true;
    }
}
