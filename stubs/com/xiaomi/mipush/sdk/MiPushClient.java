// Stand-in for the Xiaomi push SDK's client (push: plain stand-in; it posts no notifications to clear).
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void clearNotification(Context context) {
    }
}
