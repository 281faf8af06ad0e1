/*
 * Starts the voice call screen for the current conversation, using
 * VideoChatPluginActionHandler.fillCallIntent so both call screens receive the same extras.
 * sendInviteCustomMsg is a separate static path. It builds a JSON invite with customType, senderId
 * and receiverId, wraps it in an internal custom message body with a summary, and sends it through
 * the conversation's message sender.
 */
package com.alibaba.mobileim.kit.chat.replybar;

import android.content.Intent;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.kit.chat.widget.GridViewAdapter;
import com.alibaba.mobileim.kit.chat.widget.GridViewFragment;
import com.alibaba.mobileim.ui.voicechat.VoiceChatActivity;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.wxlib.util.ut.UTWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入栏扩展区的"语音通话"：向当前会话发起语音通话
 */
public class VoiceChatPluginActionHandler implements YWReplyBarPluginItemHandler {

    private final ChattingFragment mFragment;
    private final UserContext mUserContext;
    private final NormalChattingDetailPresenter mPresenter;

    public VoiceChatPluginActionHandler(ReplyBarItem item, ChattingFragment fragment, UserContext userContext,
                                        GridViewAdapter gridAdapter, NormalChattingDetailPresenter presenter,
                                        GridViewFragment gridViewFragment) {
        mFragment = fragment;
        mUserContext = userContext;
        mPresenter = presenter;
    }

    /**
     * 向会话发送通话邀请的自定义消息，type为"10007"（视频）或"12006"（语音），对方收到后插入邀请模板消息
     */
    public static void sendInviteCustomMsg(YWConversation conversation, String senderId, String receiverId, String type,
                                           YWIMKit imKit) {
        JSONObject json = new JSONObject();
        try {
            json.put("customType", type);
            json.put("senderId", senderId);
            json.put("receiverId", receiverId);
        } catch (JSONException e) {
            // A failed put is only printed; the message is still built from whatever fields were
            // set.
            e.printStackTrace();
        }
        YWCustomMessageBody body = new YWCustomMessageBody();
        body.setTransparentFlag(1);
        body.setContent(json.toString());
        // "12006" gets the voice invite summary; every other type gets the video summary.
        body.setSummary("12006".equals(type) ? "语音聊天邀请" : "视频聊天邀请");
        YWMessage message = YWMessageChannel.createInternalCustomMessage(body);
        // 2 * 60 is passed as the second argument, and the null callback means the send result is
        // not observed here.
        conversation.getMessageSender().sendMessage(message, 2 * 60, null);
    }

    @Override
    public void execute() {
        UTWrapper.controlClick(ChattingFragment.extraUtPageName, "page_Chat_Button_点击语音通话");
        // Same intent builder as the video handler; only the target activity differs.
        mFragment.startActivity(VideoChatPluginActionHandler.fillCallIntent(
                new Intent(mFragment.getActivity(), VoiceChatActivity.class), mUserContext, mPresenter.getConversation()));
    }
}
