/*
 * Forwards the short video item to ShortVideoKitProcesser with the presenter, the fragment and its
 * activity, a main-looper handler and the current conversation.
 */
package com.alibaba.mobileim.kit.chat.replybar;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.utility.ShortVideoKitProcesser;

/**
 * 输入栏扩展区的"小视频"：录制和发送由ShortVideoKitProcesser完成
 */
public class ShortVideoPluginActionHandler implements YWReplyBarPluginItemHandler {

    private final ChattingFragment mFragment;
    private final NormalChattingDetailPresenter mPresenter;
    /**
     * Bound to the main looper, so runnables posted through it run on the UI thread whatever
     * thread posts them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ShortVideoPluginActionHandler(ReplyBarItem item, ChattingFragment fragment, NormalChattingDetailPresenter presenter) {
        mFragment = fragment;
        mPresenter = presenter;
    }

    @Override
    public void execute() {
        ShortVideoKitProcesser.onShortVideoReplyBarItemClick(mPresenter, mFragment.getActivity(), mFragment, mHandler,
                mPresenter.getConversation());
    }
}
