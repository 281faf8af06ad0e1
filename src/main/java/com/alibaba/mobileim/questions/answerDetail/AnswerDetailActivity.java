/*
 * Hosts the answer detail screen: it reuses or creates the fragment in the container, then builds
 * the dependency graph that constructs a presenter with that fragment as its view. Back presses
 * reach the fragment before the default handling runs.
 */
package com.alibaba.mobileim.questions.answerDetail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.questions.Util.ActivityUtils;
import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;
import com.alibaba.mobileim.questions.data.source.QuestionsMediator;

public class AnswerDetailActivity extends FragmentActivity {

    /**
     * Passed with the activity to ActivityUtils.getLid; the result selects which
     * CommonRepositoryComponent QuestionsMediator returns.
     */
    private String TAG = "AnswerDetailActivity";
    private AnswerDetailFragment answerDetailFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_answer_detail);

        // After the activity is recreated, the fragment manager restores the earlier fragment, so
        // this lookup finds it and no duplicate is added.
        answerDetailFragment =
                (AnswerDetailFragment) getSupportFragmentManager().findFragmentById(R.id.container);

        if (answerDetailFragment == null) {
            //create fragment
            answerDetailFragment = AnswerDetailFragment.newInstance();
            // The launching intent's extras become the fragment's arguments.
            answerDetailFragment.setArguments(getIntent().getExtras());
            //add fragment
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), answerDetailFragment, R.id.container);
        }

        // The returned presenter is not kept in a field here; its constructor receives the
        // fragment as its view.
        DaggerAnswerDetailComponent.builder()
                .commonRepositoryComponent(QuestionsMediator.getCommonRepositoryComponent(ActivityUtils.getLid(this, TAG)))
                .answerDetailPresenterModule(new AnswerDetailPresenterModule(answerDetailFragment, UseCaseHandler.getInstance(), this))
                .build().getAnswerDetailPresenter();
    }

    @Override
    public void onBackPressed() {
        // Runs before super.onBackPressed, so the fragment acts before the default back handling.
        answerDetailFragment.onActivityBackPressed();
        super.onBackPressed();
    }
}
