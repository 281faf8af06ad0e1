/*
 * Opens the assist-action screen for the current conversation when its reply-bar item is tapped.
 * The constructor builds the UserContext once from the conversation's account, and each later tap
 * reuses it. The constructor casts the YWConversation to Conversation to read that account, so any
 * other implementation fails with a ClassCastException at construction.
 */
package com.alibaba.mobileim.ui.chat.replybarplugin;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.assisttool.ui.AssistActionActivity;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.kit.chat.replybar.YWReplyBarPluginItemHandler;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.conversation.Conversation;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.UserContext;

/**
 * 自定义回复条动作处理类
 *
 */
public class AssistToolPluginActionHandler implements YWReplyBarPluginItemHandler {
    private final Fragment fragment;
    private final YWConversation conversation;
    private final UserContext userContext;

    public AssistToolPluginActionHandler(Fragment fragment,YWConversation conversation) {
        this.fragment = fragment;
        this.conversation = conversation;
        Account mWxAccount = ((Conversation)conversation).mWxAccount;
        String userId = mWxAccount.getLid();
        // Both parts of the context come from the same lid: the short user id derived from it, and
        // the app key looked up from the full lid.
        userContext = new UserContext(AccountUtils.getShortUserID(mWxAccount.getLid()), AccountInfoTools.getAppkeyFromUserId(userId));
    }

    @Override
    public void execute() {
        AssistActionActivity.start(fragment.getActivity(), userContext,conversation);
    }
}
