package com.alibaba.mobileim;

/**
 * 单聊和群消息推送监听
 */
public interface IYWPushListener extends IYWP2PPushListener, IYWTribePushListener {
}
