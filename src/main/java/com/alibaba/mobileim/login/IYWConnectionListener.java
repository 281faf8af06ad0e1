/*
 * Callbacks for connection changes: disconnect with a code and info, reconnecting, reconnected.
 */
package com.alibaba.mobileim.login;

/**
 * 连接状态监听
 */
public interface IYWConnectionListener {

    /**
     * @param code 0为主动退出，-3为被踢
     */
    void onDisconnect(int code, String info);

    void onReConnecting();

    void onReConnected();
}
