package com.alibaba.mobileim.channel.event;

/**
 * Told when the server turns the SDK on or off.
 */
public interface IDegradeStrategyChangeNotify {
}
