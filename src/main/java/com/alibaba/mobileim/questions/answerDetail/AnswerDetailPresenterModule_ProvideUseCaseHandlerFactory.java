/*
 * Supplies the UseCaseHandler to the graph by asking the module again each time get is called.
 */
package com.alibaba.mobileim.questions.answerDetail;

import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AnswerDetailPresenterModule_ProvideUseCaseHandlerFactory
    implements Factory<UseCaseHandler> {
  private final AnswerDetailPresenterModule module;

  public AnswerDetailPresenterModule_ProvideUseCaseHandlerFactory(
      AnswerDetailPresenterModule module) {
    // Checks only when Java assertions are enabled; otherwise a null module fails later with a
    // NullPointerException in get.
    assert module != null;
    this.module = module;
  }

  @Override
  public UseCaseHandler get() {
    // If the module returns null, this throws NullPointerException with the message below instead
    // of passing null to the presenter.
    return Preconditions.checkNotNull(
        module.provideUseCaseHandler(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Only wraps the module; provideUseCaseHandler is not called until get.
   */
  public static Factory<UseCaseHandler> create(AnswerDetailPresenterModule module) {
    return new AnswerDetailPresenterModule_ProvideUseCaseHandlerFactory(module);
  }
}
