package com.alibaba.mobileim.channel.event;

/**
 * Login progress of an account.
 */
public interface ILoginCallback {

    void onLogining();

    void onLoginSuccess(String userId, String nick);

    void onReLoginSuccess();

    void onFail(int code);

    void onLogout();

    void onForceDisconnect(byte type, String id, String desc);

    void onVersionNotify(String newestVersion, String newestUrl);

    void onServerAddressNotify(String serverAddress);

    void onOtherPlatformLoginStateChange(int appId, int devType, int status);

    void onEServiceStatusUpdate(byte status);
}
