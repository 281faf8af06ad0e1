/*
 * Finishes a constructed presenter by calling its setupListeners method. injectMembers rejects a
 * null instance with a NullPointerException, while the static injectSetupListeners makes the same
 * call without that check.
 */
package com.alibaba.mobileim.questions.questionDetail;

import dagger.MembersInjector;

public final class QuestionDetailPresenter_MembersInjector implements MembersInjector<QuestionDetailPresenter> {
    public static MembersInjector<QuestionDetailPresenter> create() {
        return new QuestionDetailPresenter_MembersInjector();
    }

    @Override
    public void injectMembers(QuestionDetailPresenter instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.setupListeners();
    }

    public static void injectSetupListeners(QuestionDetailPresenter instance) {
        instance.setupListeners();
    }
}
