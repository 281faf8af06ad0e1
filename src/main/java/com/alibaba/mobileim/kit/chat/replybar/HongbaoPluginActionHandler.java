/*
 * Opens the Hongbao send screen with a type and a receiver taken from the presenter's current
 * conversation. A tribe conversation sends its tribe id with the tribe type. Any other
 * conversation sends the short user id derived from the conversation id, with the single type. The
 * user context goes in the intent, and the screen starts without waiting for a result.
 */
package com.alibaba.mobileim.kit.chat.replybar;

import android.content.Intent;

import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.kit.chat.widget.GridViewAdapter;
import com.alibaba.mobileim.kit.chat.widget.GridViewFragment;
import com.alibaba.mobileim.ui.hongbao.SendHongbaoActivity;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.wxlib.util.ut.UTWrapper;

/**
 * 输入栏扩展区的"红包"：单聊发给对方，群聊发给群
 */
public class HongbaoPluginActionHandler implements YWReplyBarPluginItemHandler {

    private final ChattingFragment mFragment;
    private final UserContext mUserContext;
    private final NormalChattingDetailPresenter mPresenter;

    public HongbaoPluginActionHandler(ReplyBarItem item, ChattingFragment fragment, UserContext userContext,
                                      GridViewAdapter gridAdapter, NormalChattingDetailPresenter presenter,
                                      GridViewFragment gridViewFragment) {
        mFragment = fragment;
        mUserContext = userContext;
        mPresenter = presenter;
    }

    @Override
    public void execute() {
        UTWrapper.controlClick(ChattingFragment.extraUtPageName, "Plugin_Hongbao");
        // Read at click time, so the extras follow whichever conversation the presenter holds now.
        YWConversation conversation = mPresenter.getConversation();
        Intent intent = new Intent(mFragment.getActivity(), SendHongbaoActivity.class);
        // Only Tribe is tested; P2P and every other type fall into the single branch.
        if (conversation.getConversationType() == YWConversationType.Tribe) {
            intent.putExtra(SendHongbaoActivity.HONGBAO_TYPE, SendHongbaoActivity.HONGBAO_TYPE_TRIBE);
            intent.putExtra(SendHongbaoActivity.HONGBAO_RECEIVER_ID,
                    ((YWTribeConversationBody) conversation.getConversationBody()).getTribe().getTribeId());
        } else {
            intent.putExtra(SendHongbaoActivity.HONGBAO_TYPE, SendHongbaoActivity.HONGBAO_TYPE_SINGLE);
            // The receiver is the short id derived from the full conversation id.
            intent.putExtra(SendHongbaoActivity.HONGBAO_RECEIVER_ID,
                    AccountUtils.getShortUserID(conversation.getConversationId()));
        }
        intent.putExtra("user_context", mUserContext);
        // Plain startActivity, so the send screen returns no result here.
        mFragment.startActivity(intent);
    }
}
