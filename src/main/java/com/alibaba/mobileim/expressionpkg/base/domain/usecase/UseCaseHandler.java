/*
 * Runs each use case on a shared pool of three worker threads and replays its callbacks on the
 * Android main thread. execute stores the request and a main-thread wrapper of the caller's
 * callback on the use case, then queues run; the use case reports to the wrapper, which posts each
 * call to the main looper.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.usecase;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs use cases off the main thread and hands their callbacks back on the main thread.
 */
public class UseCaseHandler {

    /**
     * Created on the first getInstance call; getInstance is synchronized so two threads cannot
     * create two instances.
     */
    private static UseCaseHandler INSTANCE;

    /**
     * At most three use cases run at once and further ones wait in the pool's queue; a fourth job
     * starts only when one of the three running executeUseCase calls returns.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);

    /**
     * Bound to the main looper, so every posted callback runs on the UI thread whichever thread
     * reported it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized UseCaseHandler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UseCaseHandler();
        }
        return INSTANCE;
    }

    /**
     * type: how the job is queued; every job here goes to the worker pool. callback may be null.
     */
    public <T extends UseCase.RequestValues, R extends UseCase.ResponseValue> void execute(
            final UseCase<T, R> useCase, T values, int type, UseCase.UseCaseCallback<R> callback) {
        // Written onto the use case itself, so one UseCase instance carries one request and
        // callback at a time; executing it again before its run starts replaces both.
        useCase.setRequestValues(values);
        useCase.setUseCaseCallback(new UiCallbackWrapper<R>(callback));
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                useCase.run();
            }
        });
    }

    private final class UiCallbackWrapper<V extends UseCase.ResponseValue> implements UseCase.UseCaseCallback<V> {

        private final UseCase.UseCaseCallback<V> mCallback;

        UiCallbackWrapper(UseCase.UseCaseCallback<V> callback) {
            mCallback = callback;
        }

        /**
         * With a null caller callback every event is a no-op and nothing is posted.
         */
        private void post(Runnable runnable) {
            if (mCallback != null) {
                mHandler.post(runnable);
            }
        }

        @Override
        public void onSuccess(final V response) {
            post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onSuccess(response);
                }
            });
        }

        @Override
        public void onError(final V response) {
            post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onError(response);
                }
            });
        }

        @Override
        public void onWaiting(final V response) {
            post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onWaiting(response);
                }
            });
        }

        @Override
        public void onProgress(final V response) {
            post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onProgress(response);
                }
            });
        }

        @Override
        public void onCancel(final V response) {
            post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onCancel(response);
                }
            });
        }

        @Override
        public void onPaused(final V response) {
            post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onPaused(response);
                }
            });
        }
    }
}
