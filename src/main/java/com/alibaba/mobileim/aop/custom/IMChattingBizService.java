package com.alibaba.mobileim.aop.custom;

/**
 * 聊天界面业务初始化的通知方，随{@code onInitStarted}和{@code onInitFinished}交给定制类
 */
public interface IMChattingBizService {
}
