/*
 * Stands in for the Weex engine's page instance (weex): holds the page's context.
 * It also has the page's id.
 */
package com.taobao.weex;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

public class WXSDKInstance {

    private static final AtomicInteger sNextId = new AtomicInteger(1);

    private final Context context;
    private final String instanceId = String.valueOf(sNextId.getAndIncrement());

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String getInstanceId() {
        return instanceId;
    }
}
