/*
 * Lets a message report whether it is flagged as offline.
 */
package com.alibaba.mobileim.channel.message;

public interface IOfflineMsg {

    boolean isOffline();
}
