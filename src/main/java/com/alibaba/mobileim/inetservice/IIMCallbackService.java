package com.alibaba.mobileim.inetservice;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Login-state and action notifications sent back to the client. The proxy sends every method
 * one-way, so implementations cannot report errors to the caller.
 */
public interface IIMCallbackService extends IInterface {

    void doAction(int action, byte[] data) throws RemoteException;

    void doLogining() throws RemoteException;

    void loginFail(String loginId, int errorCode, String errorString, String lastServer, String currentServer, String loginFailSessionId, String ser) throws RemoteException;

    void loginSuccess(String userId2, String ser, String allseq,

        String[] names, String sessionid, String phoneNO, String userId, long serverTime, long clientTime,
        String weakPass, String deviceId, long lastLoginTime) throws RemoteException;

    void logonKickedOff(byte port, String kickReason, String type) throws RemoteException;

    void reconnLoginSuccess() throws RemoteException;
}
