/*
 * Dagger module that hands the presenter three caller-supplied values: the view, the
 * UseCaseHandler and the Activity, each stored once and returned unchanged by its @Provides
 * method.
 */
package com.alibaba.mobileim.questions.home;

import android.app.Activity;

import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;

import dagger.Module;
import dagger.Provides;

@Module
public class QuestionsHomePresenterModule {

    private final QuestionHomeContract.View mView;
    private UseCaseHandler useCaseHandler;
    private Activity activity;

    /**
     * Nulls are not checked here; the generated view and handler factories reject null only when a
     * presenter is built.
     */
    public QuestionsHomePresenterModule(QuestionHomeContract.View view, UseCaseHandler useCaseHandler, Activity activity) {
        mView = view;
        this.useCaseHandler = useCaseHandler;
        this.activity = activity;
    }

    @Provides
    QuestionHomeContract.View provideQuestionHomeContractView() {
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
