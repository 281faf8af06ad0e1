/*
 * Supplies the question-detail view by calling the module's provider method on every get, and
 * turns a null result into a NullPointerException with a fixed message. A null view given to the
 * module constructor therefore surfaces here, when the presenter is first requested, rather than
 * when the module is created.
 */
package com.alibaba.mobileim.questions.questionDetail;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class QuestionDetailPresenterModule_ProvideQuestionDetailContractViewFactory
    implements Factory<QuestionDetailContract.View> {
    private final QuestionDetailPresenterModule module;

    public QuestionDetailPresenterModule_ProvideQuestionDetailContractViewFactory(
        QuestionDetailPresenterModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public QuestionDetailContract.View get() {
        return Preconditions.checkNotNull(
            module.provideQuestionDetailContractView(),
            "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<QuestionDetailContract.View> create(
        QuestionDetailPresenterModule module) {
        return new QuestionDetailPresenterModule_ProvideQuestionDetailContractViewFactory(
            module);
    }
}
