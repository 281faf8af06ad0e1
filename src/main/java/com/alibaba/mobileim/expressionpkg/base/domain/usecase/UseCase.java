/*
 * Base for one asynchronous job: request values and a callback are stored on the instance, then
 * run passes the stored request to executeUseCase, which reports through getUseCaseCallback. Both
 * setters must be called before run, or subclasses read a null request or callback.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.usecase;

/**
 * One job of the expression package screens: its request values go in, its callback hears the outcome.
 */
public abstract class UseCase<Q extends UseCase.RequestValues, P extends UseCase.ResponseValue> {

    private Q mRequestValues;

    private UseCaseCallback<P> mUseCaseCallback;

    public void setRequestValues(Q requestValues) {
        mRequestValues = requestValues;
    }

    public Q getRequestValues() {
        return mRequestValues;
    }

    public UseCaseCallback<P> getUseCaseCallback() {
        return mUseCaseCallback;
    }

    public void setUseCaseCallback(UseCaseCallback<P> useCaseCallback) {
        mUseCaseCallback = useCaseCallback;
    }

    /**
     * Package-private, so code outside this package starts a job through UseCaseHandler.execute,
     * which sets both values and then calls this on a worker thread.
     */
    void run() {
        executeUseCase(mRequestValues);
    }

    protected abstract void executeUseCase(Q requestValues);

    public interface RequestValues {
    }

    public interface ResponseValue {
    }

    public interface UseCaseCallback<R> {
        void onSuccess(R response);

        void onError(R response);

        void onWaiting(R response);

        void onProgress(R response);

        void onCancel(R response);

        void onPaused(R response);
    }
}
