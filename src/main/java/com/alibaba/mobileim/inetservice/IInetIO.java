package com.alibaba.mobileim.inetservice;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Interface for network I/O and login. The setters and quit wait for the remote reply. asyncCall,
 * login, relogin and logout return without waiting.
 */
public interface IInetIO extends IInterface {

    /**
     * callback may be null. It travels as a binder and may arrive as a proxy.
     */
    void asyncCall(int cmdId, byte[] data, int option, IIMAsyncCallback callback) throws RemoteException;

    void setAllotUrl(String allotUrl) throws RemoteException;

    void setCliVersion(String cliVersion) throws RemoteException;

    void setDevtype(byte devType) throws RemoteException;

    void setOstype(String ostype) throws RemoteException;

    void setOsver(String osver) throws RemoteException;

    void setServiceObj(IIMCallbackService service) throws RemoteException;

    void login(String usrname, String password, int loginType,
               String appkey, String cliversion, String deviceId) throws RemoteException;

    void logout() throws RemoteException;

    void relogin() throws RemoteException;

    void quit() throws RemoteException;

}
