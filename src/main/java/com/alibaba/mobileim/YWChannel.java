/*
 * Static helpers that read the application context, resources, app id and app key from IMChannel.
 * The singleton's only state is a NetWorkState, built lazily and kept up to date by a channel
 * listener.
 */
package com.alibaba.mobileim;

import android.content.Context;
import android.content.res.Resources;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.ICommuStateListener;
import com.alibaba.mobileim.gingko.model.httpmodel.NetWorkState;

/**
 * 通道层的应用信息和网络状态
 */
public class YWChannel {

    private static final YWChannel sInstance = new YWChannel();

    private NetWorkState mNetWorkState;

    private YWChannel() {
    }

    public static YWChannel getInstance() {
        return sInstance;
    }

    public static Context getApplication() {
        return IMChannel.getApplication();
    }

    public static Resources getResources() {
        return getApplication().getResources();
    }

    /**
     * R所在的包名，即应用的包名
     */
    public static String getResourcesPackageName() {
        return getApplication().getPackageName();
    }

    public static ClassLoader getClassLoader() {
        return getApplication().getClassLoader();
    }

    /**
     * @param className 资源类型，如drawable、layout、id
     * @return 找不到时返回0
     */
    public static int getIdByName(String className, String name) {
        // getIdentifier takes (name, type, package), so getIdByName("layout", "main") looks up the
        // layout "main" in the application's package.
        return getResources().getIdentifier(name, className, getApplication().getPackageName());
    }

    public static int getAppId() {
        return IMChannel.getAppId();
    }

    public static String getAppKey() {
        return IMChannel.getAppKey();
    }

    /**
     * 网络状态，随通道的连接类型变化
     */
    public synchronized NetWorkState getNetWorkState() {
        // Built once under the instance lock, so the listener is registered only on the first call
        // and repeated calls add no listeners. The starting type is read from HttpChannel, and
        // each later change arrives through IMChannel.
        if (mNetWorkState == null) {
            final NetWorkState state = new NetWorkState();
            state.setCommuType(HttpChannel.getInstance().getCommuType());
            // The listener holds the state object and is never removed here.
            IMChannel.addCommuStateListener(new ICommuStateListener() {
                @Override
                public void onCommuTypeChange(WXType.WXCommuType type) {
                    state.setCommuType(type);
                }
            });
            mNetWorkState = state;
        }
        return mNetWorkState;
    }
}
