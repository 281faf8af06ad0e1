package com.alibaba.mobileim.questions.base.domain.usecase;

import rx.Observable;

/**
 * Use cases are the entry point to the domain layer.
 *
 * @param <Q> the request type
 * @param <P> the response type
 */
public abstract class UseCase<Q extends UseCase.RequestValues, P extends UseCase.ResponseValue> {

    /**
     * Overwritten by each setRequestValues call; run uses whichever value was set last.
     */
    private Q mRequestValues;

    public void setRequestValues(Q requestValues) {
        mRequestValues = requestValues;
    }

    public Q getRequestValues() {
        return mRequestValues;
    }

    /**
     * Package-private, so code outside this package runs a use case through UseCaseHandler. If no
     * values were ever set, executeUseCase receives null.
     */
    Observable<P> run() {
        return executeUseCase(mRequestValues);
    }

    protected abstract Observable<P> executeUseCase(Q requestValues);

    /**
     * Data passed to a request.
     */
    public interface RequestValues {
    }

    /**
     * Data received from a request.
     */
    public interface ResponseValue {
    }
}
