/*
 * Carries the fragment view, the UseCaseHandler and the activity from AnswerDetailActivity into
 * the graph. Each @Provides method returns the stored value unchanged, so every request gets the
 * same instances.
 */
package com.alibaba.mobileim.questions.answerDetail;

import android.app.Activity;

import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;

import dagger.Provides;

@dagger.Module
public class AnswerDetailPresenterModule {

    private final AnswerDetailContract.View mView;

    private UseCaseHandler useCaseHandler;

    private Activity activity;

    /**
     * None of the arguments is checked here; a null view or handler surfaces only when the
     * matching factory calls checkNotNull.
     */
    public AnswerDetailPresenterModule(AnswerDetailContract.View mView, UseCaseHandler useCaseHandler, Activity activity) {
        this.mView = mView;
        this.useCaseHandler = useCaseHandler;
        this.activity = activity;
    }

    @Provides
    AnswerDetailContract.View provideAnswerDetailContractView() {
        return mView;
    }

    @Provides
    UseCaseHandler provideUseCaseHandler(){
        return useCaseHandler;
    }

    @Provides
    Activity provideActivity() {
        return activity;
    }

}
