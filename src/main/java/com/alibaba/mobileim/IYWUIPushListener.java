package com.alibaba.mobileim;

/**
 * 界面层的新消息监听，由{@link YWUIAPI#registerPushListener(IYWUIPushListener)}注册
 */
public interface IYWUIPushListener {

    /**
     * 有新消息到达
     */
    void onMessageComing();
}
