/*
 * Finishes a presenter after its constructor by calling setupListeners on it.
 */
package com.alibaba.mobileim.questions.answerDetail;

import dagger.MembersInjector;

public final class AnswerDetailPresenter_MembersInjector
    implements MembersInjector<AnswerDetailPresenter> {
  public static MembersInjector<AnswerDetailPresenter> create() {
    return new AnswerDetailPresenter_MembersInjector();
  }

  @Override
  public void injectMembers(AnswerDetailPresenter instance) {
    // A null instance is rejected with NullPointerException before setupListeners is reached.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.setupListeners();
  }

  /**
   * Static form of the same step, without the null check.
   */
  public static void injectSetupListeners(AnswerDetailPresenter instance) {
    instance.setupListeners();
  }
}
