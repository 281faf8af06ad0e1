/*
 * Hooks at points in the conversation list Fragment's life: activity created with its saved
 * Bundle, resume, destroy, and init finished, which gets an IYWConversationFragment instead.
 */
package com.alibaba.mobileim.aop.pointcuts.conversation;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.ui.IYWConversationFragment;

/**
 * 会话列表Fragment的生命周期回调
 */
public interface CustomConversationFragmentLifeCycleAdvice extends Advice {

    void onActivityCreated(Bundle savedInstanceState, Fragment fragment);

    void onResume(Fragment fragment);

    void onDestroy(Fragment fragment);

    /**
     * 会话列表初始化完成
     */
    void onInitFinished(IYWConversationFragment fragment);
}
