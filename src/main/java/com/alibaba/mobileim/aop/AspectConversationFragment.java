package com.alibaba.mobileim.aop;

import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.mobileim.aop.internal.ConversationFragmentPointcutManager;
import com.alibaba.mobileim.kit.common.IMBaseFragment;

/**
 * 会话列表Fragment的切点，定制由注册的Advice提供
 */
public abstract class AspectConversationFragment extends IMBaseFragment implements Pointcut {

    private final ConversationFragmentPointcutManager pointcutManager = new ConversationFragmentPointcutManager(this);

    protected ConversationFragmentPointcutManager getPointcutManager() {
        return pointcutManager;
    }

    @Override
    public void registerAdvice(Advice advice) {
        pointcutManager.registerAdvice(advice);
    }

    public View getCustomConversationListTitle() {
        return pointcutManager.getCustomConversationListTitle();
    }

    public void setCustomTitleProgressBar(View view, boolean visible) {
        pointcutManager.setCustomTitleProgressBar(view, visible);
    }

    public boolean needHideTitleView(Fragment fragment) {
        return pointcutManager.needHideTitleView(fragment);
    }

    public boolean needHideNullNetWarn(Fragment fragment) {
        return pointcutManager.needHideNullNetWarn(fragment);
    }
}
