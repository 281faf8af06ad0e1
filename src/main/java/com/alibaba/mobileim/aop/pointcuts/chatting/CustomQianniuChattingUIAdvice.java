/*
 * Left and right variants come in pairs with identical parameters; the two head handlers return a
 * boolean and the two listener getters return a View.OnClickListener.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.kit.chat.ChattingDetailAdapter;

/**
 * 千牛聊天界面：设备图片消息和"我的电脑"会话的头像
 */
public interface CustomQianniuChattingUIAdvice extends Advice {

    /**
     * Given the row's view holder, the message, which side it is on and an int viewWidth; returns
     * nothing, so it works on the holder's views in place.
     */
    void handleViewHolderForDeviceImageView(ChattingDetailAdapter.SimpleViewHolder holder, YWMessage message, boolean isLeft, int viewWidth);

    boolean handleMyComputerChatUILeftHead(WXNetworkImageView avatarView, YWMessage message, String tribeId, YWConversation conversation, Fragment fragment);

    boolean handleMyComputerChatUIRightHead(WXNetworkImageView avatarView, YWMessage message, String tribeId, YWConversation conversation, Fragment fragment);

    /**
     * Each getter builds a listener from the message, tribeId, conversation and Fragment; no
     * avatar view is passed here.
     */
    View.OnClickListener getMyComputerChatUILeftHeadClickListener(YWMessage message, String tribeId, YWConversation conversation, Fragment fragment);

    View.OnClickListener getMyComputerChatUIRightHeadClickListener(YWMessage message, String tribeId, YWConversation conversation, Fragment fragment);
}
