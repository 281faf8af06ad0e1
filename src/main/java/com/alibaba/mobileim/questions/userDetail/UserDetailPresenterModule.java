package com.alibaba.mobileim.questions.userDetail;

import android.app.Activity;

import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;

import dagger.Provides;

/**
 * This is a Dagger module. We use this to pass in the View dependency to the
 * {@link UserDetailPresenter}.
 */
@dagger.Module
public class UserDetailPresenterModule {

    /**
     * Supplied unchanged by provideUserDetailContractView.
     */
    private final UserDetailContract.View mView;
	private UseCaseHandler useCaseHandler;
	private Activity activity;
    public UserDetailPresenterModule(UserDetailContract.View view, UseCaseHandler useCaseHandler, Activity activity) {
        mView = view;
		this.useCaseHandler = useCaseHandler;
		this.activity = activity;
    }

    @Provides
    UserDetailContract.View provideUserDetailContractView() {
        return mView;
    }

    @Provides
    UseCaseHandler provideUseCaseHandler() {
        return useCaseHandler;
    }

    @Provides
    Activity provideActivity() {
    	// Returns the activity given to the constructor.
    	return activity;
    }

}
