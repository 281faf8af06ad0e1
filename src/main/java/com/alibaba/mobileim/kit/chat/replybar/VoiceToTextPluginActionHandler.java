/*
 * Opens a speech recognition panel in the reply bar's extension area, 240 dp tall. The panel is
 * given the reply bar, its input field and the current conversation.
 */
package com.alibaba.mobileim.kit.chat.replybar;

import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.widget.ChattingReplayBar;
import com.alibaba.mobileim.ui.chat.AsrRecordFragment;
import com.alibaba.mobileim.utility.DensityUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;

/**
 * 输入栏扩展区的"语音输入"：在扩展区打开语音识别面板，识别出的文字写进输入框
 */
public class VoiceToTextPluginActionHandler implements YWReplyBarPluginItemHandler {

    /**
     * Converted to pixels with DensityUtil.dip2px for the screen density of the fragment's
     * activity.
     */
    private static final int PANEL_HEIGHT_DP = 240;

    private final ChattingFragment mFragment;

    public VoiceToTextPluginActionHandler(ReplyBarItem item, ChattingFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void execute() {
        UTWrapper.controlClick(ChattingFragment.extraUtPageName, "Plugin_VoiceToText");
        ChattingReplayBar replyBar = mFragment.getChattingReplyBar();
        replyBar.showReplyFragment(AsrRecordFragment.newInstance(replyBar, replyBar.getInputEditTextView(),
                mFragment.getPresenter().getConversation()), DensityUtil.dip2px(mFragment.getActivity(), PANEL_HEIGHT_DP));
    }
}
