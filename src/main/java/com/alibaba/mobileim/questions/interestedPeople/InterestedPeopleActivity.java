/*
 * Shows the interested-people screen. It reuses the fragment already in the container, or creates
 * a new one and passes it the intent extras as arguments. It then builds the Dagger component from
 * the repository component looked up by getLid and a module holding the fragment, and requests the
 * presenter.
 */
package com.alibaba.mobileim.questions.interestedPeople;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.questions.Util.ActivityUtils;
import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;
import com.alibaba.mobileim.questions.data.source.QuestionsMediator;

public class InterestedPeopleActivity extends FragmentActivity{
    /**
     * Passed to ActivityUtils.getLid when the repository component is looked up.
     */
    private String TAG = "InterestedPeopleActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interested_people);
        InterestedPeopleFragment interestedPeopleFragment =
                (InterestedPeopleFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        // After a recreation the fragment manager already holds the fragment, so this check keeps
        // a second copy from being added.
        if (interestedPeopleFragment == null) {
            interestedPeopleFragment = InterestedPeopleFragment.newInstance();
            interestedPeopleFragment.setArguments(getIntent().getExtras());
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(), interestedPeopleFragment, R.id.container);
        }

        // This runs on every onCreate, including recreations. The returned presenter is not stored
        // in this class.
        DaggerInterestedPeopleComponent.builder()
                .commonRepositoryComponent(QuestionsMediator.getCommonRepositoryComponent(ActivityUtils.getLid(this,TAG)))
                .interestedPeoplePresenterModule(new InterestedPeoplePresenterModule(interestedPeopleFragment,UseCaseHandler.getInstance(),this))
                .build().getInterestedPeoplePresenter();
    }
}
