package com.alibaba.mobileim.kit.chat.replybar;

import android.content.Intent;

import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.kit.chat.widget.GridViewAdapter;
import com.alibaba.mobileim.kit.chat.widget.GridViewFragment;
import com.alibaba.mobileim.ui.voicechat.VoiceChatActivity;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.wxlib.util.ut.UTWrapper;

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

    @Override
    public void execute() {
        UTWrapper.controlClick(ChattingFragment.extraUtPageName, "page_Chat_Button_点击语音通话");
        mFragment.startActivity(VideoChatPluginActionHandler.fillCallIntent(
                new Intent(mFragment.getActivity(), VoiceChatActivity.class), mUserContext, mPresenter.getConversation()));
    }
}
