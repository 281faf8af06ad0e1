/*
 * Hooks for the conversation list title: a custom title View, a progress toggle on it, and whether
 * to hide the title or the no-network warning.
 */
package com.alibaba.mobileim.aop.pointcuts.conversation;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;

public interface CustomConversationTitleBarAdvice extends Advice {

    View getCustomConversationListTitle(Fragment fragment, Context context, LayoutInflater inflater);

    /**
     * Receives the title View, so it can act on the one getCustomConversationListTitle returned.
     */
    void setCustomTitleProgressBar(Fragment fragment, View title, boolean isShow);

    boolean needHideTitleView(Fragment fragment);

    boolean needHideNullNetWarn(Fragment fragment);
}
