/*
 * Hands the question-ask screen's view to the injection graph. Each get call asks the held module
 * for its view again, and create only wraps a module in a new factory.
 */
package com.alibaba.mobileim.questions.questionask;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class QuestionsAskPresenterModule_ProvideQuestionAskContractViewFactory
    implements Factory<QuestionAskContract.View> {
  private final QuestionsAskPresenterModule module;

  public QuestionsAskPresenterModule_ProvideQuestionAskContractViewFactory(
      QuestionsAskPresenterModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public QuestionAskContract.View get() {
    // A null from the module is turned into a NullPointerException with this message, so callers
    // never receive a null view.
    return Preconditions.checkNotNull(
        module.provideQuestionAskContractView(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<QuestionAskContract.View> create(QuestionsAskPresenterModule module) {
    return new QuestionsAskPresenterModule_ProvideQuestionAskContractViewFactory(module);
  }
}
