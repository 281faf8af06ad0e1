/*
 * Wraps the module's view provider method as a Factory. Each get() asks the module again and
 * throws a NullPointerException with a message if the module returns null, so a null view can
 * never be injected.
 */
package com.alibaba.mobileim.questions.questionsearch;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class QuestionsSearchPresenterModule_ProvideQuestionSearchContractViewFactory
    implements Factory<QuestionSearchContract.View> {
  private final QuestionsSearchPresenterModule module;

  public QuestionsSearchPresenterModule_ProvideQuestionSearchContractViewFactory(
      QuestionsSearchPresenterModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public QuestionSearchContract.View get() {
    // The module is queried on every call, and its result is not cached here.
    return Preconditions.checkNotNull(
        module.provideQuestionSearchContractView(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<QuestionSearchContract.View> create(
      QuestionsSearchPresenterModule module) {
    return new QuestionsSearchPresenterModule_ProvideQuestionSearchContractViewFactory(module);
  }
}
