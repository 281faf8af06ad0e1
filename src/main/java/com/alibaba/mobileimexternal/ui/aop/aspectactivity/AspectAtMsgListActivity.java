/*
 * Adds a pointcut to the base IM activity. Every customization call here forwards to one
 * AtMsgListActivityPointcutManager owned by the activity, so the advice registered here is what
 * those getters consult.
 */
package com.alibaba.mobileimexternal.ui.aop.aspectactivity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.common.IMBaseActivity;
import com.alibaba.mobileimexternal.ui.aop.internal.AtMsgListActivityPointcutManager;

/**
 * @消息列表页面的切点，定制内容由登记的Advice提供
 */
public abstract class AspectAtMsgListActivity extends IMBaseActivity implements Pointcut {
    /**
     * Built at field initialization with this activity, so it exists before any registerAdvice
     * call; each activity instance has its own.
     */
    private final AtMsgListActivityPointcutManager pointcutManager = new AtMsgListActivityPointcutManager(this);

    @Override
    public void registerAdvice(Advice advice) {
        pointcutManager.registerAdvice(advice);
    }

    public View getCustomTitle() {
        return pointcutManager.getCustomTitle();
    }

    public View getCustomEmptyView(Context context) {
        return pointcutManager.getCustomEmptyView(context);
    }

    public Class getChattingActivityClass() {
        return pointcutManager.getChattingActivityClass();
    }

    /**
     * The account, app key and message are passed through unchanged.
     */
    public Intent getStartChatActivityIntent(Context context, String account, String appKey, YWMessage message) {
        return pointcutManager.getStartChatActivityIntent(context, account, appKey, message);
    }
}
