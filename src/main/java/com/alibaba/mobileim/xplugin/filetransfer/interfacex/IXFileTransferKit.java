/*
 * Chat-screen hooks for file transfer messages: handling a tap on one, filling a list row's
 * holder, and building a custom row view.
 */
package com.alibaba.mobileim.xplugin.filetransfer.interfacex;

import android.support.v4.app.Fragment;
import android.view.View;
import com.alibaba.mobileim.aop.AspectChattingFragment;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.chat.ChattingDetailAdapter;
import com.alibaba.mobileim.kit.chat.view.IChattingDetailView;
import com.alibaba.mobileim.ui.common.IWwAsyncBaseAdapter;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.alibaba.mobileim.utility.UserContext;

public interface IXFileTransferKit {
    /**
     * This receives the chat's fragment, conversation, user context and whether it is a single
     * chat, so it can act without reaching back into the caller.
     */
    void onClickFileTransferItem(YWMessage msg, IChattingDetailView chattingDetailView, Fragment mFragment, boolean enabledExtra, String accountId, UserContext mUserContext, YWConversation mConversation, boolean isSingleChat, String param);

    /**
     * The from, position and viewType values come from the adapter row being bound.
     */
    void setFileTransferContent(AspectChattingFragment fragment, IWwAsyncBaseAdapter mAdapter, ChattingDetailAdapter.SimpleViewHolder mHolder, YWMessage msg, boolean isNewMsg, int from, int position, int viewType);

    /**
     * Like a list adapter's getView, the passed view may be reused or replaced by the one
     * returned.
     */
    View getCustomView(Fragment mFragment, YWMessage msg, View view, int type, YWContactHeadLoadHelper contactHeadLoadHelper);
}
