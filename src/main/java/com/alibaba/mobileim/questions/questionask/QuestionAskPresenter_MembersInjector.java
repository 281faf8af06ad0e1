/*
 * Performs the post-construction step for QuestionAskPresenter: a call to setupListeners, which
 * gives the view its presenter. A null instance is refused with a NullPointerException.
 */
package com.alibaba.mobileim.questions.questionask;

import dagger.MembersInjector;

public final class QuestionAskPresenter_MembersInjector implements MembersInjector<QuestionAskPresenter> {
  @Override
  public void injectMembers(QuestionAskPresenter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.setupListeners();
  }
  
  /**
   * Runs the same step directly, without the null check.
   */
  public static void injectSetupListeners(QuestionAskPresenter instance) {
    instance.setupListeners();
  }
  
  public static MembersInjector<QuestionAskPresenter> create() {  
    return new QuestionAskPresenter_MembersInjector();
  }
}
