package com.alibaba.mobileimexternal.ui.aop.pointcuts.tribeat;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;

/**
 * 定制Activity页面的标题栏
 */
public interface CustomTitleBarAdvice2 extends Advice {

    /**
     * @return 自定义标题栏，返回null时用默认标题栏
     */
    View getCustomTitle(Activity activity, Context context, LayoutInflater inflater);
}
