package com.alibaba.tcms.mipush.interfacex;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushMessage;

/**
 * The Xiaomi push module, when the app bundles it: it registers and reads its broadcasts.
 */
public interface IMiPushManager {

    boolean isSupportMiPush();

    void setDebug(boolean debug);

    void init(Context context, String miAppId, String miAppKey, String appKey);

    int getPushType(Intent intent);

    MiPushMessage getPushMessage(Intent intent);

    String getPushString(Intent intent);
}
