/*
 * Runs a use case by first storing the given request values on it and then returning its
 * observable; getInstance lazily creates one shared handler and hands it out.
 */
package com.alibaba.mobileim.questions.base.domain.usecase;

import rx.Observable;

/**
 * Runs {@link UseCase}s.
 */
public class UseCaseHandler {

    private static UseCaseHandler INSTANCE;

    public <T extends UseCase.RequestValues, R extends UseCase.ResponseValue> Observable<R> execute(
            final UseCase<T, R> useCase, T values) {
        useCase.setRequestValues(values);
        return useCase.run();
    }

    public static UseCaseHandler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UseCaseHandler();
        }
        return INSTANCE;
    }
}
