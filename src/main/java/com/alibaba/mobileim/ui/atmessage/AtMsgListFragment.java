package com.alibaba.mobileim.ui.atmessage;

import android.os.Bundle;
import android.view.View;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.kit.common.IMBaseFragment;
import com.alibaba.mobileim.utility.UserContext;

/**
 * 一页@消息的基类：持有页面的根View和当前账号的IMKit
 */
public abstract class AtMsgListFragment extends IMBaseFragment {

    protected View contentView;
    protected YWIMKit mIMKit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserContext userContext = getUserContext();
        if (userContext != null) {
            mIMKit = (YWIMKit) YWAPI.getIMKitInstance(userContext.getShortUserId(), userContext.getAppkey());
        }
    }

    /**
     * 当前账号：取自参数"user_context"，没有时取自宿主Activity的intent
     */
    public UserContext getUserContext() {
        if (mUserContext == null && getActivity() != null) {
            mUserContext = getActivity().getIntent().getParcelableExtra("user_context");
        }
        return mUserContext;
    }
}
