/*
 * Supplies the use-case handler by calling the module on each get and rejecting a null result with
 * a NullPointerException. A module built with a null handler therefore fails only when the
 * presenter is first requested, not when the module is created.
 */
package com.alibaba.mobileim.questions.questionDetail;

import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class QuestionDetailPresenterModule_ProvideUseCaseHandlerFactory
    implements Factory<UseCaseHandler> {
    private final QuestionDetailPresenterModule module;

    public QuestionDetailPresenterModule_ProvideUseCaseHandlerFactory(
        QuestionDetailPresenterModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public UseCaseHandler get() {
        return Preconditions.checkNotNull(
            module.provideUseCaseHandler(),
            "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<UseCaseHandler> create(QuestionDetailPresenterModule module) {
        return new QuestionDetailPresenterModule_ProvideUseCaseHandlerFactory(module);
    }
}
