/*
 * Opens the friend picker limited to individual users, with tribes hidden and a custom title. The
 * picker is started for a result with GridViewFragment's profile-card request code, so the chosen
 * contact comes back through the fragment's result handling.
 */
package com.alibaba.mobileim.kit.chat.replybar;

import android.content.Intent;

import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.widget.GridViewFragment;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.contact.SelectFriendsActivity;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.wxlib.util.ut.UTWrapper;

/**
 * 输入栏扩展区的"名片"：选一个联系人，GridViewFragment收到结果后发名片消息
 */
public class ProfileCardPluginActionHandler implements YWReplyBarPluginItemHandler {

    private final ChattingFragment mFragment;
    private final UserContext mUserContext;

    public ProfileCardPluginActionHandler(ReplyBarItem item, ChattingFragment fragment, UserContext userContext,
                                          GridViewFragment gridViewFragment) {
        mFragment = fragment;
        mUserContext = userContext;
    }

    @Override
    public void execute() {
        UTWrapper.controlClick(ChattingFragment.extraUtPageName, "Plugin_NameCard");
        Intent intent = new Intent(mFragment.getActivity(), SelectFriendsActivity.class);
        // Sets the picker action so that only single users can be selected.
        BaseActivity.setMyAction(intent, SelectFriendsActivity.ACTION_SELECT_ONLYUSER);
        intent.putExtra("show_tribe", false);
        intent.putExtra("custom_title", "选择名片");
        intent.putExtra("user_context", mUserContext);
        mFragment.startActivityForResult(intent, GridViewFragment.PROFILE_CARD_REQUEST_CODE);
    }
}
