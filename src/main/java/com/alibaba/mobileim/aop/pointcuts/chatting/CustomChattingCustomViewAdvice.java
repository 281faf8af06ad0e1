package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;

public interface CustomChattingCustomViewAdvice extends Advice {

    boolean isUseChattingCustomViewAdvice(Fragment fragment, Intent intent);

    View getChattingFragmentCustomViewAdvice(Fragment fragment, Intent intent);
}
