/*
 * One hook returning a View for the empty conversation list, given only a Context.
 */
package com.alibaba.mobileim.aop.pointcuts.conversation;

import android.content.Context;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;

public interface CustomEmptyViewInConversationUIAdvice extends Advice {

    View getCustomEmptyViewInConversationUI(Context context);
}
