package com.alibaba.tcms.hwpush.interfacex;

import android.content.Context;

/**
 * The Huawei push module, when the app bundles it.
 */
public interface IHuaweiPushManager {

    boolean isSupportHWPush();

    void init(Context context);
}
