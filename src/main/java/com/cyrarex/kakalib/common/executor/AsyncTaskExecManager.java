package com.cyrarex.kakalib.common.executor;

import android.os.AsyncTask;

/**
 * Gives the executor of decoding tasks: AsyncTask's thread pool, so frames are decoded in
 * parallel with other work.
 */
public class AsyncTaskExecManager {

    public AsyncTaskExecInterface build() {
        return new AsyncTaskExecInterface() {
            @Override
            public <T> void execute(AsyncTask<T, ?, ?> task, T... params) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            }
        };
    }
}
