/*
 * Dagger module that hands the injection graph the view and UseCaseHandler that the presenter's
 * constructor needs, plus an Activity. Each method returns the instance stored at construction.
 */
package com.alibaba.mobileim.questions.interestedPeople;

import android.app.Activity;

import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;

import dagger.Module;
import dagger.Provides;

/**
 * Supplies the view, UseCaseHandler and activity given to the constructor.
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

    /**
     * The matching factory rejects a null return, so the view passed in must not be null.
     */
    @Provides
    InterestedPeopleContract.View provideInterestedPeopleContractView(){
        return mView ;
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
