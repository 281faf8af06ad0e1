/*
 * Customizes a friends Fragment through its registered advice, using the fragment's activity for
 * context.
 */
package com.alibaba.mobileimexternal.ui.aop.pointcut;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileimexternal.ui.aop.pointcuts.friends.CustomTitleBarAdvice;

/**
 * 好友页面Fragment的定制
 */
public class PointcutManager extends com.alibaba.mobileim.aop.internal.PointcutManager<Fragment> {

    public PointcutManager(Fragment fragment) {
        super(fragment);
    }

    /**
     * @return 自定义标题栏，没有定制时返回null
     */
    public View getCustomTitle() {
        Advice advice = getAdvices();
        // Gives null unless the advice is a CustomTitleBarAdvice and the fragment is attached to
        // an activity, because that activity supplies both the context and the inflater.
        if (advice instanceof CustomTitleBarAdvice && pointcut.getActivity() != null) {
            LayoutInflater inflater = LayoutInflater.from(pointcut.getActivity());
            return ((CustomTitleBarAdvice) advice).getCustomTitle(pointcut, pointcut.getActivity(), inflater);
        }
        return null;
    }
}
