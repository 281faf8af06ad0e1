package com.alibaba.mobileim.channel.event;

import com.alibaba.mobileim.channel.message.IReadedNotify;

import java.util.List;

/**
 * Read receipts: how far the other side (or the user on another device) has read.
 */
public interface IMessgaeReadedCallback {

    void onMessageReadTimeNotify(IReadedNotify notify);

    void onMessageReadTimes(List<IReadedNotify> readTimes, boolean success);
}
