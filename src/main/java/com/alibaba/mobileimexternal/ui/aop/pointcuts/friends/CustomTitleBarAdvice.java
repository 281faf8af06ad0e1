package com.alibaba.mobileimexternal.ui.aop.pointcuts.friends;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;

/**
 * 定制Fragment页面的标题栏
 */
public interface CustomTitleBarAdvice extends Advice {

    /**
     * @return 自定义标题栏，返回null时用默认标题栏
     */
    View getCustomTitle(Fragment fragment, Context context, LayoutInflater inflater);
}
