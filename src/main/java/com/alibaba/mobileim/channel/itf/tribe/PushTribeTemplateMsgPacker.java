/*
 * Turns a pushed tribe entry whose body is template JSON into one TemplateMsg of subtype 65: the
 * raw body becomes the content, then TemplateMsgPacker parses that body into the same item. Only a
 * parse result of 0 puts the item in msgItems, so a body that fails to parse yields no message.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.helper.ImageMsgPacker;
import com.alibaba.mobileim.channel.message.template.TemplateMsg;
import com.alibaba.mobileim.channel.message.template.TemplateMsgPacker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A template card in a tribe: the body is the template JSON that TemplateMsgPacker reads; the
 * message is a TemplateMsg with subtype 65.
 */
public class PushTribeTemplateMsgPacker extends PushTribeBaseMsgPacker {

    public static final int SUB_TYPE = 65;

    private final int type;

    public PushTribeTemplateMsgPacker(int msgType) {
        this.type = msgType;
    }

    @Override
    protected boolean unpackContent(JSONObject entry) throws JSONException {
        String content = contentString();
        if (content == null) {
            return false;
        }
        TemplateMsg item = fill(new TemplateMsg(uuid), SUB_TYPE);
        item.setContent(content);
        // With an application context, the template packer also gets an ImageMsgPacker; without
        // one, it is built on the item alone.
        TemplateMsgPacker packer = IMChannel.getApplication() == null ? new TemplateMsgPacker(item)
                : new TemplateMsgPacker(item, new ImageMsgPacker(IMChannel.getApplication()));
        if (packer.unpackData(content) != 0) {
            return false;
        }
        msgItems.add(item);
        return true;
    }

    /**
     * Gives back the type passed to the constructor, while the item itself carries subtype 65.
     */
    public int getType() {
        return type;
    }
}
