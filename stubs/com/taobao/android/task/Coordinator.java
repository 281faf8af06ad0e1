// Stand-in for the Taobao task coordinator: tagged tasks run on a shared background pool.
package com.taobao.android.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Coordinator {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public abstract static class TaggedRunnable implements Runnable {
        public final String tag;

        public TaggedRunnable(String tag) {
            this.tag = tag;
        }
    }

    public static void postTask(TaggedRunnable runnable) {
        executor.execute(runnable);
    }
}
