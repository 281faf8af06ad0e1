/*
 * Callbacks for a new client id and for the push service connecting or disconnecting.
 */
package com.alibaba.tcms;

public interface PushListener {

    void onClientIdUpdate(String clientId);

    void onServiceStatus(boolean connected);
}
