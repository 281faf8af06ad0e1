/*
 * Logs a click and asks the shared CustomChattingSample to show the phrase view for this
 * conversation. It passes the fragment, the fragment's activity and the conversation together.
 */
package com.alibaba.mobileim.ui.chat.replybarplugin;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.replybar.YWReplyBarPluginItemHandler;
import com.alibaba.mobileim.ui.chat.CustomChattingSample;
import com.alibaba.wxlib.util.ut.UTWrapper;

public class ShopPhrasePluginActionHandler implements YWReplyBarPluginItemHandler {
    private final ReplyBarItem replyBarItem;
    private final Fragment fragment;
    private final YWConversation conversation;
    private final CustomChattingSample chattingSample;

    public ShopPhrasePluginActionHandler(ReplyBarItem replyBarItem, Fragment fragment, YWConversation conversation, CustomChattingSample chattingSample) {
        this.replyBarItem = replyBarItem;
        this.fragment = fragment;
        this.conversation = conversation;
        this.chattingSample = chattingSample;
    }

    @Override
    public void execute() {
        // The tracking name matches the fast-reply handler's, so the two taps are not told apart
        // in the click statistics.
        UTWrapper.controlClick(ChattingFragment.extraUtPageName, "Plugin_ShoppingWord");
        // fragment.getActivity() is read at tap time, so a fragment that is detached at that
        // moment passes a null activity here.
        chattingSample.showPhraseView(fragment, fragment.getActivity(), conversation);
    }
}
