package com.alibaba.mobileim.aop.pointcuts.conversation;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.taobao.qui.cell.CeHeadImageView;

/**
 * 千牛定制"我的电脑"会话的头像
 */
public interface CustomQianniuConversationUIAdvice extends Advice {

    /**
     * @return true表示已处理，不再加载默认头像
     */
    boolean handleMyComputerConversationUIHead(CeHeadImageView view, YWMessage message, String filePath,
                                               YWConversation conversation, Fragment fragment);
}
