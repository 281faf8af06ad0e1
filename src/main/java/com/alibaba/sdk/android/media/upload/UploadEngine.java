package com.alibaba.sdk.android.media.upload;

import android.content.Context;

import com.alibaba.sdk.android.media.Config;
import com.alibaba.sdk.android.media.utils.Cache;
import com.alibaba.sdk.android.media.utils.HttpUtils;
import com.alibaba.sdk.android.media.utils.NetUtils;
import com.alibaba.sdk.android.media.utils.ThreadDispatcher;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs the uploads: its dispatcher threads take the tasks and blocks from one queue; it keeps the
 * running tasks by id and the records of those that can be resumed.
 */
public final class UploadEngine {

    private static final String CACHE_DIR = "mediaupload";

    final Map<String, UploadTaskImpl> mTasks = Collections.synchronizedMap(new HashMap<String, UploadTaskImpl>());
    final Cache<byte[]> mCache;
    TokenGenerator mTokenGenerator;
    private final BlockingQueue<Runnable> mQueue = new LinkedBlockingQueue<Runnable>();

    private UploadEngine(Builder builder) {
        this.mCache = new Cache.DiskBasedCache(builder.context, CACHE_DIR);
        this.mTokenGenerator = builder.generator;
        for (int i = 0; i < Config.UPLOAD_THREAD_POOL_SIZE; i++) {
            ThreadDispatcher dispatcher = new ThreadDispatcher(mQueue);
            dispatcher.setPriority(Config.UPLOAD_THREAD_PRIORITY);
            dispatcher.setDaemon(true);
            dispatcher.start();
        }
    }

    void submit(Runnable runnable) {
        mQueue.add(runnable);
    }

    static final class Builder {
        private final Context context;
        private final TokenGenerator generator;

        Builder(Context context, TokenGenerator generator) {
            this.context = context.getApplicationContext();
            this.generator = generator;
        }

        /**
         * The network check, the HTTP client and the token store that uploads rest on are readied
         * with the engine.
         */
        UploadEngine build() {
            NetUtils.init(context);
            HttpUtils.init(context);
            SidTokenManager.init(context);
            return new UploadEngine(this);
        }
    }
}
