/*
 * Supplies the screen's view to the graph by asking the module again each time get is called.
 */
package com.alibaba.mobileim.questions.answerDetail;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AnswerDetailPresenterModule_ProvideAnswerDetailContractViewFactory
    implements Factory<AnswerDetailContract.View> {
  private final AnswerDetailPresenterModule module;

  public AnswerDetailPresenterModule_ProvideAnswerDetailContractViewFactory(
      AnswerDetailPresenterModule module) {
    // Checks only when Java assertions are enabled; otherwise a null module fails later with a
    // NullPointerException in get.
    assert module != null;
    this.module = module;
  }

  @Override
  public AnswerDetailContract.View get() {
    // If the module returns null, this throws NullPointerException with the message below instead
    // of passing null to the presenter.
    return Preconditions.checkNotNull(
        module.provideAnswerDetailContractView(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Only wraps the module; provideAnswerDetailContractView is not called until get.
   */
  public static Factory<AnswerDetailContract.View> create(AnswerDetailPresenterModule module) {
    return new AnswerDetailPresenterModule_ProvideAnswerDetailContractViewFactory(module);
  }
}
