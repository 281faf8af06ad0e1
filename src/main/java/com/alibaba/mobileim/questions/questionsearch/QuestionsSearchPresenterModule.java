/*
 * Makes the view, use-case handler and activity given to its constructor available for injection.
 * Each provider method returns the stored object, so everything injected from one module instance
 * shares the same three objects.
 */
package com.alibaba.mobileim.questions.questionsearch;

import android.app.Activity;

import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;

import dagger.Module;
import dagger.Provides;

@Module
public class QuestionsSearchPresenterModule {
    private final QuestionSearchContract.View mView;

    private UseCaseHandler useCaseHandler;

    private Activity activity;

    public QuestionsSearchPresenterModule(QuestionSearchContract.View view,UseCaseHandler
                                                useCaseHand,Activity activity) {
        this.mView = view;
        this.useCaseHandler = useCaseHand;
        this.activity = activity;
    }

    @Provides
    QuestionSearchContract.View provideQuestionSearchContractView() {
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
