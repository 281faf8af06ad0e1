package com.alibaba.mobileim.questions.interestedPeople;

import android.app.Activity;

import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;

import dagger.Module;
import dagger.Provides;

/**
 * Supplies the view and activity given to the constructor, and the shared UseCaseHandler.
 */
@Module
public class InterestedPeoplePresenterModule {
    private final InterestedPeopleContract.View mView;
    private UseCaseHandler useCaseHandler ;
    private Activity activity ;

    public InterestedPeoplePresenterModule(InterestedPeopleContract.View view, UseCaseHandler useCaseHandler, Activity act){
        mView = view;
        this.useCaseHandler = useCaseHandler ;
        this.activity = act ;
    }

    @Provides
    InterestedPeopleContract.View provideInterestedPeopleContractView(){
        return mView ;
    }

    /**
     * Provides the shared instance from UseCaseHandler.getInstance().
     */
    @Provides
    UseCaseHandler provideUseCaseHandler() {
        return UseCaseHandler.getInstance();
    }


    @Provides
    Activity provideActivity() {
        return activity;
    }
}
