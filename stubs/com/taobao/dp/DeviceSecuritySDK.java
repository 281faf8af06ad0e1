// Stand-in for the device-risk SDK: login results are not reported anywhere.
package com.taobao.dp;

import android.content.Context;

public class DeviceSecuritySDK {
    private static DeviceSecuritySDK instance;

    public static synchronized DeviceSecuritySDK getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceSecuritySDK();
        }
        return instance;
    }

    public void sendLoginResult(String nick) {
    }
}
