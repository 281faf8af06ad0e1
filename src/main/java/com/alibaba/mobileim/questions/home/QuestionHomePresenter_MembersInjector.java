/*
 * Finishes a QuestionHomePresenter after construction by calling its setupListeners; injectMembers
 * first rejects a null presenter with a NullPointerException.
 */
package com.alibaba.mobileim.questions.home;

import dagger.MembersInjector;

public final class QuestionHomePresenter_MembersInjector
    implements MembersInjector<QuestionHomePresenter> {
  public static MembersInjector<QuestionHomePresenter> create() {
    return new QuestionHomePresenter_MembersInjector();
  }

  @Override
  public void injectMembers(QuestionHomePresenter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.setupListeners();
  }

  /**
   * Static form of the same step, without the explicit null check.
   */
  public static void injectSetupListeners(QuestionHomePresenter instance) {
    instance.setupListeners();
  }
}
