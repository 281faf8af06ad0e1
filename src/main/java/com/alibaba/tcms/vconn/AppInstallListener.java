package com.alibaba.tcms.vconn;

import android.content.Context;

/**
 * Told when an app that shares the push service is replaced or removed.
 */
public interface AppInstallListener {

    void replaceApp(Context context, String appName);

    void removeApp(Context context, String appName);
}
