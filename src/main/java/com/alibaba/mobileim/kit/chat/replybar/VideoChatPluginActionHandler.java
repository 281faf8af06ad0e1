/*
 * Starts the video call screen for the presenter's current conversation. fillCallIntent builds the
 * call extras, and VoiceChatPluginActionHandler uses it for its voice screen as well. The extras
 * are a calling type, an open type, the target id, a fresh channel id, the caller's display name
 * and the user context. Tribe conversations also get a multi-chat flag and the tribe id; other
 * conversations may get the peer's avatar.
 */
package com.alibaba.mobileim.kit.chat.replybar;

import android.content.Intent;

import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.presenter.ChattingDetailPresenter;
import com.alibaba.mobileim.kit.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.kit.chat.widget.GridViewAdapter;
import com.alibaba.mobileim.kit.chat.widget.GridViewFragment;
import com.alibaba.mobileim.ui.videochat.VideoChatActivity;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.util.Random;

/**
 * 输入栏扩展区的"视频通话"：向当前会话发起通话，群里为多人通话
 */
public class VideoChatPluginActionHandler implements YWReplyBarPluginItemHandler {

    private final ChattingFragment mFragment;
    private final UserContext mUserContext;
    private final NormalChattingDetailPresenter mPresenter;

    public VideoChatPluginActionHandler(ReplyBarItem item, ChattingFragment fragment, UserContext userContext,
                                        GridViewAdapter gridAdapter, NormalChattingDetailPresenter presenter,
                                        GridViewFragment gridViewFragment) {
        mFragment = fragment;
        mUserContext = userContext;
        mPresenter = presenter;
    }

    @Override
    public void execute() {
        UTWrapper.controlClick(ChattingFragment.extraUtPageName, "page_Chat_Button_点击视频通话");
        mFragment.startActivity(fillCallIntent(new Intent(mFragment.getActivity(), VideoChatActivity.class),
                mUserContext, mPresenter.getConversation()));
    }

    /**
     * 发起通话的参数：频道号为随机数和当前毫秒数以"_"相连
     */
    static Intent fillCallIntent(Intent intent, UserContext userContext, YWConversation conversation) {
        // The target id is the full conversation id; only the contact lookup below uses the short
        // form.
        String conversationId = conversation.getConversationId();
        intent.putExtra("EXTRA_CALLING_TYPE", 256);
        // A new channel id for each call: a non-negative random int, then "_", then the current
        // millisecond count.
        intent.putExtra("EXTRA_CHANNEL_ID", Math.abs(new Random().nextInt()) + "_" + System.currentTimeMillis());
        intent.putExtra("EXTRA_OPEN_TYPE", 2);
        intent.putExtra("EXTRA_TARGET_ID", conversationId);
        // The local user's display name from the IM core is sent as the caller nick.
        intent.putExtra(ChattingDetailPresenter.EXTRA_VIDEO_CHAT_NICK, userContext.getIMCore().getShowName());
        if (conversation.getConversationType() == YWConversationType.Tribe) {
            intent.putExtra("EXTRA_IS_MULTI_CHAT", true);
            intent.putExtra("EXTRA_VideoChat_TRIBE_ID",
                    ((YWTribeConversationBody) conversation.getConversationBody()).getTribe().getTribeId());
        } else {
            // Looks up the peer by the short id taken from the conversation id.
            IYWContact contact = userContext.getIMCore().getContactService()
                    .getWXIMContact(AccountUtils.getShortUserID(conversationId));
            // When the lookup gives null, the avatar extra is simply left out.
            if (contact != null) {
                intent.putExtra(ChattingDetailPresenter.EXTRA_VIDEO_CHAT_AvatarUrl, contact.getAvatarPath());
            }
        }
        // Added last so it is present for both the tribe and the single branch.
        intent.putExtra("user_context", userContext);
        return intent;
    }
}
