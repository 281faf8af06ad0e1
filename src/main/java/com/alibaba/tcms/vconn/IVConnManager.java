package com.alibaba.tcms.vconn;

import android.content.Context;

/**
 * The app's connection to the shared push channel.
 */
public interface IVConnManager {

    void init(Context context, String appKey, ChannelConnectionListener listener, AppInstallListener appInstallListener);
}
