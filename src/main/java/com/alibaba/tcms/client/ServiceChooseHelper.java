package com.alibaba.tcms.client;

import android.content.Context;
import android.content.Intent;

import com.alibaba.tcms.service.TCMSService;

/**
 * Picks which registered app hosts the shared push service (the enabled one with the highest
 * priority, then the earliest) and starts or stops the service there.
 */
public class ServiceChooseHelper {

    public static void checkServiceAndReg(Context context, String appKey) {
        SDKHelper.regClient(context, appKey);
    }

    public static ClientRegInfo chooseService(Context context, boolean includeSelf) {
        return chooseService(context, includeSelf, false);
    }

    public static ClientRegInfo chooseService(Context context, boolean includeSelf, boolean onlyEnabled) {
        ClientRegInfo best = null;
        for (ClientRegInfo info : SDKHelper.getSdkMap(context).values()) {
            if (info.isDisable() || (!includeSelf && context.getPackageName().equals(info.appname))) {
                continue;
            }
            if (best == null || info.getPriority() > best.getPriority()
                    || (info.getPriority() == best.getPriority() && info.regTime < best.regTime)) {
                best = info;
            }
        }
        if (best == null) {
            best = new ClientRegInfo();
            best.appname = context.getPackageName();
        }
        return best;
    }

    private static Intent serviceIntent(String packageName) {
        Intent intent = new Intent();
        intent.setClassName(packageName, TCMSService.class.getName());
        return intent;
    }

    public static void startService(Context context, String packageName) {
        start(context, packageName == null ? chooseService(context, true).appname : packageName, null, false);
    }

    /** starts the chosen app's service for the channel key's listener, which signs in to it withLogin */
    public static void startService(Context context, String channelKey, boolean withLogin) {
        start(context, chooseService(context, true).appname, channelKey, withLogin);
    }

    public static void startServiceWithLogin(Context context, String caller) {
        startService(context, caller, true);
    }

    /** the service start command that TCMSService reads: whether to sign in, the app, the channel key */
    private static void start(Context context, String pkg, String channelKey, boolean withLogin) {
        Intent intent = serviceIntent(pkg);
        intent.putExtra("command", "xpushnative://xpush/serviceStart?");
        intent.putExtra("withLogin", withLogin ? 1 : 0);
        intent.putExtra("appName", context.getPackageName());
        intent.putExtra("push_channel_key", channelKey);
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            // the chosen app is gone or may not be started from here
        }
    }

    public static void stopService(Context context) {
        stopService(context, chooseService(context, true).appname);
    }

    public static void stopService(Context context, String packageName) {
        try {
            context.stopService(serviceIntent(packageName));
        } catch (RuntimeException e) {
            // not running
        }
    }

    /**
     * This app leaves the shared service: it unregisters and stops its own service.
     */
    public static void exitService(Context context) {
        SDKHelper.unRegClient(context, context.getPackageName());
        stopService(context, context.getPackageName());
    }
}
