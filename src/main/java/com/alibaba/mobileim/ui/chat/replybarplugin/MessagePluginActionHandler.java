/*
 * Logs a click and asks the shared CustomChattingSample to show its fast-reply view inside the
 * given fragment. The sample object does all of the UI work.
 */
package com.alibaba.mobileim.ui.chat.replybarplugin;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.replybar.YWReplyBarPluginItemHandler;
import com.alibaba.mobileim.ui.chat.CustomChattingSample;
import com.alibaba.wxlib.util.ut.UTWrapper;

public class MessagePluginActionHandler implements YWReplyBarPluginItemHandler {
    private final ReplyBarItem replyBarItem;
    private final Fragment fragment;
    private final CustomChattingSample chattingSample;

    public MessagePluginActionHandler(ReplyBarItem replyBarItem, Fragment fragment, CustomChattingSample chattingSample) {
        this.replyBarItem = replyBarItem;
        this.fragment = fragment;
        this.chattingSample = chattingSample;
    }

    @Override
    public void execute() {
        // This handler logs under the same tracking name, Plugin_ShoppingWord, as the shop-phrase
        // handler, so taps on the two items are counted together.
        UTWrapper.controlClick(ChattingFragment.extraUtPageName, "Plugin_ShoppingWord");
        chattingSample.showFastReplyView(fragment);
    }
}
