/*
 * Sends a chat line to a robot service and shows its answers as messages from the robot.
 * requestRobotServer reads the robot app id from account config and fires an asynchronous mtop
 * request. On the UI callback it turns the response into message items and pushes them into the
 * conversation. Nothing is sent when the app id or text is empty or the conversation is not a
 * Conversation.
 */
package com.alibaba.mobileim.kit.robot;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.config.ConfigManager;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.gingko.model.robot.ChatRobotResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopCallback;
import com.alibaba.mobileim.gingko.presenter.mtop.biz.ChatRobotMtopBiz;
import com.alibaba.mobileim.gingko.presenter.robot.TextRobotMsgGenerator;
import com.alibaba.mobileim.lib.presenter.conversation.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 和机器人（id以cnbotbot开头）聊天时，把用户发的话交给机器人服务，回答作为机器人发来的消息显示
 */
public class ChatRobotSDKUtil {

    public static void requestRobotServer(final YWConversation conversation, String text, EgoAccount account) {
        String appId = ConfigManager.getConfig(account.getID(), "im.common", "chat_robot_appid");
        // A Conversation is required because replies are delivered through its onPushMessage.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(text) || !(conversation instanceof Conversation)) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("q", text);
        // The conversation id doubles as the robot's nick, and later as the author of each reply.
        params.put("botNick", conversation.getConversationId());
        params.put("userId", account.getID());
        // appId must parse as a decimal long; otherwise Long.parseLong throws here and no request
        // is made.
        MtopServiceManager.getInstance().doAsynMtopApi(new ChatRobotMtopBiz(Long.parseLong(appId), params),
                new OnAsyncMtopCallback<ChatRobotResponse>() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onUpdateDB(ChatRobotResponse response) {
                    }

                    @Override
                    public void onUpdateUI(ChatRobotResponse response) {
                        // A null response means there is no reply to show.
                        if (response == null) {
                            return;
                        }
                        List<IMsg> replies = new ArrayList<IMsg>();
                        for (MessageItem item : new TextRobotMsgGenerator().parseMessageFromData(response)) {
                            // The author is set to the robot so the reply shows as coming from it,
                            // not from the user.
                            item.setAuthorId(conversation.getConversationId());
                            replies.add(item);
                        }
                        // Only non-empty batches are pushed, together with the conversation's type
                        // value.
                        if (!replies.isEmpty()) {
                            ((Conversation) conversation).onPushMessage(replies, 0, 0,
                                    conversation.getConversationType().getValue(), false);
                        }
                    }
                });
    }
}
