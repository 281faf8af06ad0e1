/*
 * Completes injection of a presenter by calling its setupListeners method, which hands the
 * presenter to its view. A null instance is rejected with a NullPointerException.
 */
package com.alibaba.mobileim.questions.questionsearch;

import dagger.MembersInjector;

public final class QuestionSearchPresenter_MembersInjector
    implements MembersInjector<QuestionSearchPresenter> {
  public static MembersInjector<QuestionSearchPresenter> create() {
    return new QuestionSearchPresenter_MembersInjector();
  }

  @Override
  public void injectMembers(QuestionSearchPresenter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    } else {
      instance.setupListeners();
    }
  }

  /**
   * Same call as injectMembers, but without the null check.
   */
  public static void injectSetupListeners(QuestionSearchPresenter instance) {
    instance.setupListeners();
  }
}
