package com.cyrarex.kakalib.common.executor;

import android.os.AsyncTask;

/**
 * Runs the scan's decoding tasks.
 */
public interface AsyncTaskExecInterface {

    <T> void execute(AsyncTask<T, ?, ?> task, T... params);
}
