/*
 * Callbacks reporting whether connecting to the push channel succeeded or failed.
 */
package com.alibaba.tcms.vconn;

public interface ChannelConnectionListener {

    void channelConnectSuccess();

    void channelConnectFails();
}
