/*
 * Declares the server writes for the roam directory and for single packages, plus a reset of the
 * locally kept version; results come back through RoamServerCallback, whose onError may carry
 * server data instead of a message.
 */
package com.alibaba.mobileim.roam;

import com.alibaba.mobileim.lib.presenter.account.Account;

/**
 * 漫游数据的服务端存取。写入时带上本地记录的版本号，服务端版本更新时回调onError(107, 服务端数据)
 */
public interface IRoamServer {

    interface RoamServerCallback {
        void onSuccess(String res);

        void onError(int code, String info);
    }

    /** 写漫游目录（key为face_index） */
    void setRoamDir(Account account, String data, RoamServerCallback callback);

    /** 写一个表情包，key为表情包的roamId */
    void setPackage(Account account, String roamId, String data, RoamServerCallback callback);

    /** 清掉本地记录的版本号，下次写入时先取服务端数据合并 */
    void resetTimeStamp(String key, String lid);
}
