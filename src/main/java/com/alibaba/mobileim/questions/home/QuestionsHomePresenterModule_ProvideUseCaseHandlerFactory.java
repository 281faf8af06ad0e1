/*
 * Exposes the module's UseCaseHandler to Dagger, turning a null from the module into a
 * NullPointerException at get() time rather than at construction.
 */
package com.alibaba.mobileim.questions.home;

import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Asks the module on every call, so callers receive the handler given to the module.
 */
public final class QuestionsHomePresenterModule_ProvideUseCaseHandlerFactory
    implements Factory<UseCaseHandler> {
  private final QuestionsHomePresenterModule module;

  public QuestionsHomePresenterModule_ProvideUseCaseHandlerFactory(
      QuestionsHomePresenterModule module) {
    // Checked only with Java assertions enabled; otherwise a null module fails on the first get().
    assert module != null;
    this.module = module;
  }

  @Override
  public UseCaseHandler get() {
    return Preconditions.checkNotNull(
        module.provideUseCaseHandler(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Same as calling the constructor; no scoping is added here.
   */
  public static Factory<UseCaseHandler> create(QuestionsHomePresenterModule module) {
    return new QuestionsHomePresenterModule_ProvideUseCaseHandlerFactory(module);
  }
}
