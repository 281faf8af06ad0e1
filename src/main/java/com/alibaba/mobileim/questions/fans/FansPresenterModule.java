/*
 * Dagger module that holds the view, use-case handler and activity given by its creator and hands
 * each back unchanged, so FansPresenter is built with the caller's own view and handler.
 */
package com.alibaba.mobileim.questions.fans;

import android.app.Activity;

import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;

import dagger.Module;
import dagger.Provides;

@Module
public class FansPresenterModule {

    private final FansContract.View mView;
    private UseCaseHandler useCaseHandler;
    private Activity activity;

    public FansPresenterModule(FansContract.View view, UseCaseHandler useCaseHandler,
                               Activity mActivity) {
        mView = view;
        this.useCaseHandler = useCaseHandler;
        activity = mActivity;
    }

    @Provides
    FansContract.View provideFansContractView() {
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
