/*
 * Activity base whose registerAdvice and getCustomTitleView both go to one
 * SelectTribeAtMemberPointcutManager, made for each instance at field initialization with this
 * activity.
 */
package com.alibaba.mobileimexternal.ui.aop.aspectactivity;

import android.view.View;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.kit.common.IMBaseActivity;
import com.alibaba.mobileimexternal.ui.aop.internal.SelectTribeAtMemberPointcutManager;

/**
 * 选择@群成员页面的切点，定制内容由登记的Advice提供
 */
public abstract class AspectSelectTribeAtMemberActivity extends IMBaseActivity implements Pointcut {
    private final SelectTribeAtMemberPointcutManager pointcutManager = new SelectTribeAtMemberPointcutManager(this);

    @Override
    public void registerAdvice(Advice advice) {
        pointcutManager.registerAdvice(advice);
    }

    /**
     * Returns whatever view the manager gives back.
     */
    public View getCustomTitleView() {
        return pointcutManager.getCustomTitleView();
    }
}
