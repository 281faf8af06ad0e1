/*
 * Carries a tribe id and an unread count; the only constructor always replaces the zero default of
 * unreadCount.
 */
package com.alibaba.mobileim.eventbus.lightservice;

/**
 * 从活动详情进入聊天室
 *
 */
public class GotoChatRoomFromActDetailEvent {
    public String tribeId;
    public long unreadCount = 0;

    public GotoChatRoomFromActDetailEvent(String tribeId, long unreadCount) {
        this.tribeId = tribeId;
        this.unreadCount = unreadCount;
    }
}
