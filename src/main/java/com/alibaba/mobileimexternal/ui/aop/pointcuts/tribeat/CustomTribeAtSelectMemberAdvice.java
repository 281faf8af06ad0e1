package com.alibaba.mobileimexternal.ui.aop.pointcuts.tribeat;

import android.content.Context;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;

/**
 * 定制选择@群成员页面
 */
public interface CustomTribeAtSelectMemberAdvice extends Advice {

    /**
     * @return 自定义搜索栏，返回null时用默认搜索栏
     */
    View getCustomSearchView(Context context);

    /**
     * @return 确定按钮的颜色，返回0时用默认颜色
     */
    int getCustomAtOkButtonColor(Context context);
}
