/*
 * Turns each Content of a robot response into a plain text MessageItem of subtype 0. Each item
 * gets a fresh UUID and the current server time in seconds.
 */
package com.alibaba.mobileim.gingko.presenter.robot;

import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.robot.ChatRobotResponse;
import com.alibaba.mobileim.gingko.model.robot.Content;

import java.util.ArrayList;
import java.util.List;

public class TextRobotMsgGenerator extends AbstractRobotMsgGenerator {

    @Override
    public int getLevel() {
        return 1;
    }

    @Override
    public String getType() {
        return "";
    }

    @Override
    public List<MessageItem> parseMessageFromData(ChatRobotResponse chatRobotResponse) {
        //解析文本消息,暂时不考虑图文类消息
        List<Content> contentlist = chatRobotResponse.getContents();
        List<MessageItem> messageItemList = new ArrayList<MessageItem>();
        MessageItem msg;
        // A null or empty content list gives an empty list.
        if (contentlist != null && contentlist.size() > 0){
            for (Content content:contentlist){
                // A separate UUID and server-time read per content, so items from one response can
                // differ in time.
                long uuid = WXUtil.getUUID();
                msg = new MessageItem(uuid);
                msg.setTime(WangXinApi.getInstance().getAccount().getYWIMCore().getServerTime()/1000);
                msg.setAuthorId("");
                msg.setAuthorName(AccountUtils.getShortUserID(""));

                msg.setSubType(0);
                msg.setPreviewUrl(null);
                msg.setPlayTime(0);
                msg.setFileSize(0);
                // The content text is copied as is; image or mixed content is not handled here.
                msg.setContent(content.getContent());
                messageItemList.add(msg);
            }
        }
        return messageItemList;
    }
}
