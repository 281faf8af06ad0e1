/*
 * Supplies the view, the use-case handler and the activity given to its constructor. Each provider
 * method returns that same instance on every call.
 */
package com.alibaba.mobileim.questions.questionask;

import android.app.Activity;

import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;

import dagger.Module;
import dagger.Provides;

@Module
public class QuestionsAskPresenterModule {

    /**
     * The view the presenter reports to; QuestionAskActivity passes its QuestionAskFragment here.
     */
    private final QuestionAskContract.View mView;
    private UseCaseHandler useCaseHandler;
    private Activity activity;

    public QuestionsAskPresenterModule(QuestionAskContract.View view, UseCaseHandler handler, Activity activity) {
        this.mView = view;
        this.useCaseHandler = handler;
        this.activity = activity;
    }

    @Provides
    QuestionAskContract.View provideQuestionAskContractView(){
        return mView;
    }

    @Provides
    UseCaseHandler provideUseCaseHandler(){
        return useCaseHandler;
    }

    @Provides
    Activity provideActivity(){
        return activity;
    }
}
