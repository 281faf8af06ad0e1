package com.alibaba.mobileim.ui;

/**
 * 会话列表Fragment，初始化完成后交给定制类(CustomConversationFragmentLifeCycleAdvice.onInitFinished)
 */
public interface IYWConversationFragment {
}
