package com.alibaba.mobileim.inetservice;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Result callback for IInetIO.asyncCall. Both methods are delivered one-way.
 */
public interface IIMAsyncCallback extends IInterface {

    void ResponseFail(int rescode, int errorCode, byte[] response) throws RemoteException;

    void ResponseSuccess(int rescode, byte[] response) throws RemoteException;
}
