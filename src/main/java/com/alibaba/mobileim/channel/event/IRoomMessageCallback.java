package com.alibaba.mobileim.channel.event;

/**
 * Room (temporary group chat) events.
 */
public interface IRoomMessageCallback {
}
