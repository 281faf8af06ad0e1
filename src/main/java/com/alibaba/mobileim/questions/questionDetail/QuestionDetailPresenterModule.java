/*
 * Holds the view, use-case handler and activity given to its constructor and returns them
 * unchanged from its provider methods. Nothing is checked here, so a null view or handler only
 * fails later, when a factory calls checkNotNull on it.
 */
package com.alibaba.mobileim.questions.questionDetail;

import android.app.Activity;

import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;

import dagger.Module;
import dagger.Provides;

/**
 * This is a Dagger module. We use this to pass in the View dependency to
 * the {@link
 * QuestionDetailPresenter}.
 */
@Module
public class QuestionDetailPresenterModule {

    private final QuestionDetailContract.View mView;

    private UseCaseHandler useCaseHandler;

    private Activity activity;

    public QuestionDetailPresenterModule(QuestionDetailContract.View view, UseCaseHandler useCaseHandler, Activity activity) {
        mView = view;
        this.useCaseHandler = useCaseHandler;
        this.activity = activity;
    }

    @Provides
    QuestionDetailContract.View provideQuestionDetailContractView() {
        return mView;
    }

    @Provides
    UseCaseHandler provideUseCaseHandler() {
        return useCaseHandler;
    }

    @Provides
    Activity provideActivity() {
        return activity;
    }

}
