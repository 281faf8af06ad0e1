/*
 * Wraps the module's use-case handler provider method as a Factory. Each get() asks the module
 * again and throws a NullPointerException if the result is null.
 */
package com.alibaba.mobileim.questions.questionsearch;

import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class QuestionsSearchPresenterModule_ProvideUseCaseHandlerFactory
    implements Factory<UseCaseHandler> {
  private final QuestionsSearchPresenterModule module;

  public QuestionsSearchPresenterModule_ProvideUseCaseHandlerFactory(
      QuestionsSearchPresenterModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public UseCaseHandler get() {
    return Preconditions.checkNotNull(
        module.provideUseCaseHandler(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UseCaseHandler> create(QuestionsSearchPresenterModule module) {
    return new QuestionsSearchPresenterModule_ProvideUseCaseHandlerFactory(module);
  }
}
