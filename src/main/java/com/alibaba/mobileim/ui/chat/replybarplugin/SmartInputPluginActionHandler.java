/*
 * Opens the associating-input settings screen for a chat. It derives the seller's short id from
 * the conversation id, logs the click with that id, and passes the same id to the settings screen.
 */
package com.alibaba.mobileim.ui.chat.replybarplugin;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.replybar.YWReplyBarPluginItemHandler;
import com.alibaba.mobileim.ui.chat.AssociatingInputSettingActivity;
import com.alibaba.wxlib.util.ut.UTWrapper;

public class SmartInputPluginActionHandler implements YWReplyBarPluginItemHandler {
    private final ReplyBarItem replyBarItem;
    private final Fragment chattingFragment;
    private final YWConversation conversation;

    public SmartInputPluginActionHandler(ReplyBarItem replyBarItem, Fragment chattingFragment, YWConversation conversation) {
        this.replyBarItem = replyBarItem;
        this.chattingFragment = chattingFragment;
        this.conversation = conversation;
    }

    @Override
    public void execute() {
        // The conversation id is first reduced to its main account id and then to a short user id.
        // That single value serves as both the tracking argument and the SellerNick extra.
        String mainAccouintId = AccountUtils.getMainAccouintId(conversation.getConversationId());
        String trackerCode = AccountUtils.getShortUserID(mainAccouintId);// 卖家ID
        String uTrack_key = "Smartinput-Settings";
        // This overload takes the page name, the event key, the seller's short id and an empty
        // string as its last argument.
        UTWrapper.controlClick(ChattingFragment.extraUtPageName, uTrack_key, trackerCode, "");
        Intent intent = new Intent(chattingFragment.getActivity(), AssociatingInputSettingActivity.class);
        intent.putExtra("SellerNick", trackerCode);
        intent.putExtra("PageName", ChattingFragment.extraUtPageName);// 用于上网UT统计
        // Starting the screen through the activity rather than the fragment means no result comes
        // back to the fragment.
        chattingFragment.getActivity().startActivity(intent);
    }
}
