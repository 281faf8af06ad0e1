package com.alibaba.mobileim.lib.model.message;

import android.content.Context;
import android.database.Cursor;

import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.lib.model.provider.Constract;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dynamic card: a template message that later update messages (UpdateDynamicMessage) mark as
 * changed. Its business keys and update state are kept as JSON in the stringData3 column.
 */
public class AddDynamicMessage extends TemplateMessage {

    public String bizType;
    public String bizUuid;
    private int status;
    private long recentUpdateTime;
    private boolean needUpdateUI;

    public AddDynamicMessage() {
    }

    public AddDynamicMessage(Cursor cursor) {
        super(cursor);
        if (mExtraStr3 != null) {
            try {
                JSONObject expand = new JSONObject(mExtraStr3);
                bizType = expand.optString("bizType", null);
                bizUuid = expand.optString("bizUuid", null);
                status = expand.optInt("status");
                recentUpdateTime = expand.optLong("recentUpdateTime");
            } catch (JSONException e) {
                // not a dynamic card row
            }
        }
    }

    /**
     * Writes the business keys and update state into the expand column.
     */
    public void createAddExpand() {
        JSONObject expand = new JSONObject();
        try {
            expand.put("bizType", bizType);
            expand.put("bizUuid", bizUuid);
            expand.put("status", status);
            expand.put("recentUpdateTime", recentUpdateTime);
        } catch (JSONException e) {
            return;
        }
        mExtraStr3 = expand.toString();
    }

    /**
     * Saves the new update state to this message's row.
     */
    public void updateTemplate(Context context, String userId) {
        createAddExpand();
        DataBaseUtils.updateValue(context, Constract.Messages.CONTENT_URI, userId,
                "messageId=? and sendId=? and conversationId=?",
                new String[]{String.valueOf(getMsgId()), getAuthorId(), getConversationId()}, getContentValues());
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getRecentUpdateTime() {
        return recentUpdateTime;
    }

    public void setRecentUpdateTime(long recentUpdateTime) {
        this.recentUpdateTime = recentUpdateTime;
        createAddExpand();
    }

    public boolean isNeedUpdateUI() {
        return needUpdateUI;
    }

    public void setNeedUpdateUI(boolean needUpdateUI) {
        this.needUpdateUI = needUpdateUI;
    }
}
