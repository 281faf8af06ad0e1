/*
 * One hook for a tapped email item in an Activity, with the tapped widget.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.app.Activity;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;

public interface OnEmailClickAdvice extends Advice {

    boolean onEmailClick(Activity activity, String item, View widget);
}
