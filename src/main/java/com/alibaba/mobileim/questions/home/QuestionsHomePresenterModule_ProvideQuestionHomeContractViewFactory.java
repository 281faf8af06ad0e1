/*
 * Exposes the module's view to Dagger: each get() asks the module again and, through
 * Preconditions.checkNotNull, throws a NullPointerException with Dagger's message if the module
 * returned null.
 */
package com.alibaba.mobileim.questions.home;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class QuestionsHomePresenterModule_ProvideQuestionHomeContractViewFactory
    implements Factory<QuestionHomeContract.View> {
  private final QuestionsHomePresenterModule module;

  public QuestionsHomePresenterModule_ProvideQuestionHomeContractViewFactory(
      QuestionsHomePresenterModule module) {
    // Enforced only when Java assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public QuestionHomeContract.View get() {
    return Preconditions.checkNotNull(
        module.provideQuestionHomeContractView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Same as calling the constructor; adds no caching.
   */
  public static Factory<QuestionHomeContract.View> create(QuestionsHomePresenterModule module) {
    return new QuestionsHomePresenterModule_ProvideQuestionHomeContractViewFactory(module);
  }
}
