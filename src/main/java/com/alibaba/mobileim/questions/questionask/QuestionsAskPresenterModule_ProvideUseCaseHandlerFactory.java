/*
 * Hands the use-case handler to the injection graph. Each get call asks the held module for the
 * handler again, and create only wraps a module in a new factory.
 */
package com.alibaba.mobileim.questions.questionask;

import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class QuestionsAskPresenterModule_ProvideUseCaseHandlerFactory
    implements Factory<UseCaseHandler> {
  private final QuestionsAskPresenterModule module;

  public QuestionsAskPresenterModule_ProvideUseCaseHandlerFactory(
      QuestionsAskPresenterModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public UseCaseHandler get() {
    // A null from the module becomes a NullPointerException with a fixed message, so a missing
    // handler fails here instead of later in the presenter.
    return Preconditions.checkNotNull(
        module.provideUseCaseHandler(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UseCaseHandler> create(QuestionsAskPresenterModule module) {
    return new QuestionsAskPresenterModule_ProvideUseCaseHandlerFactory(module);
  }
}
