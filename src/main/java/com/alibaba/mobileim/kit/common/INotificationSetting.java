package com.alibaba.mobileim.kit.common;

/**
 * 应用的新消息提醒设置
 */
public interface INotificationSetting {

    /** 新消息是否响铃 */
    boolean isPhoneVoice();

    /** 新消息是否振动 */
    boolean isPhoneVibrator();
}
