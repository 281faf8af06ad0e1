package com.alibaba.mobileim.kit.chat.widget;

/**
 * 公众号、客服会话输入栏上方的自助菜单，由ChattingReplayBar持有
 */
public class SelfMenuViewManager {
}
