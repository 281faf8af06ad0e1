/*
 * A conversation list fragment that behaves like WxConversationFragment, except that it reports
 * the wx account type.
 */
package com.alibaba.mobileim.kit;

import com.alibaba.mobileim.YWAccountType;
import com.alibaba.mobileim.ui.WxConversationFragment;

/**
 * 帐号类型为wx的会话列表
 */
public class TBConversationFragment extends WxConversationFragment {

    @Override
    public YWAccountType getAccountType() {
        return YWAccountType.wx;
    }
}
