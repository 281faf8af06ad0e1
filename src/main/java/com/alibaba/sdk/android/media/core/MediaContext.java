package com.alibaba.sdk.android.media.core;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * What the SDK's services share: the application, its app key and a background executor.
 */
public final class MediaContext {

    public static volatile Context context;
    public static volatile String appKey;
    public static final ExecutorService executorService = Executors.newCachedThreadPool();

    /**
     * Keeps the application and starts the SDK's services in the background.
     */
    public static void init(Context ctx, InitMediaCallback callback) {
        context = ctx == null ? null : ctx.getApplicationContext();
        executorService.execute(new InitMediaTask(callback));
    }
}
