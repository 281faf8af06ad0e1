/*
 * Converts a robot response whose message text is a packed template into one TemplateMsg of
 * subtype 65. The message is filled with common fields and then unpacked by TemplateMsgPacker. It
 * is kept only when unpacking returns code 0. Exceptions are counted in AppMonitorWrapper and give
 * an empty list.
 */
package com.alibaba.mobileim.gingko.presenter.robot;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.message.template.ITemplatePackerMsg;
import com.alibaba.mobileim.channel.message.template.TemplateMsg;
import com.alibaba.mobileim.channel.message.template.TemplateMsgPacker;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.robot.ChatRobotResponse;
import com.alibaba.wxlib.util.AppMonitorWrapper;

import java.util.ArrayList;
import java.util.List;

public class TemplateRobotMsgGenerator extends AbstractRobotMsgGenerator{
    @Override
    public int getLevel() {
        return 2;
    }

    @Override
    public String getType() {
        return "Template";
    }

    @Override
    public List<MessageItem> parseMessageFromData(ChatRobotResponse chatRobotResponse) {

        List<MessageItem> messageItemList = new ArrayList<MessageItem>();
        MessageItem msg = null;
        // A null response or empty message text yields an empty list.
        if (chatRobotResponse != null && !TextUtils.isEmpty(chatRobotResponse.getMessage())){
            try{
                // A TemplateMsg is created so it can be cast to ITemplatePackerMsg for the packer
                // below.
                msg = new TemplateMsg(WXUtil.getUUID());
                msg.setTime(WangXinApi.getInstance().getAccount().getYWIMCore().getServerTime()/1000);
                msg.setAuthorId("");
                msg.setAuthorName(AccountUtils.getShortUserID(""));

                msg.setSubType(65);
                msg.setPreviewUrl(null);
                msg.setPlayTime(0);
                msg.setFileSize(0);
                // Raw message text is stored as content before unpacking.
                msg.setContent(chatRobotResponse.getMessage());

                TemplateMsgPacker templateMsgPacker = new TemplateMsgPacker((ITemplatePackerMsg)msg);
                int code = templateMsgPacker.unpackData(chatRobotResponse.getMessage());
                // Any non-zero unpack code drops the message, so the list stays empty.
                if ( code != 0){
                    msg = null;
                } else {
                    // On success the blob is cleared, leaving the unpacked fields and the content.
                    msg.setBlob(null);
                }
                if (msg != null)
                    messageItemList.add(msg);
              } catch (Exception ex){
                ex.printStackTrace();
                // Failures are counted under "TemplateRobotParseError", one per exception.
                AppMonitorWrapper.counterCommit("chatRobot", "TemplateRobotParseError",ex.toString(),1.0);
            }
        }


        return messageItemList;
    }
}
