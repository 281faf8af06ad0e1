/*
 * Logs a name-card click and hands the rest to CustomChattingSample.onProfileCardClick with the
 * argument false. It holds no fragment, so any screen changes happen inside the sample object.
 */
package com.alibaba.mobileim.ui.chat.replybarplugin;

import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.replybar.YWReplyBarPluginItemHandler;
import com.alibaba.mobileim.ui.chat.CustomChattingSample;
import com.alibaba.wxlib.util.ut.UTWrapper;

public class ProfileCardPluginActionHandler implements YWReplyBarPluginItemHandler {
    private final ReplyBarItem replyBarItem;
    private final CustomChattingSample chattingSample;

    /**
     * The reply-bar item is stored but execute does not read it.
     */
    public ProfileCardPluginActionHandler(ReplyBarItem replyBarItem, CustomChattingSample chattingSample) {
        this.replyBarItem = replyBarItem;
        this.chattingSample = chattingSample;
    }

    @Override
    public void execute() {
        UTWrapper.controlClick(ChattingFragment.extraUtPageName, "Plugin_NameCard");
        chattingSample.onProfileCardClick(false);
    }
}
