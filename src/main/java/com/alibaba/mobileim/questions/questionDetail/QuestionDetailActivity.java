/*
 * Hosts the question-detail screen: onCreate puts the fragment in the container and builds a
 * presenter around it, and later result and back events go to that presenter and fragment. The
 * presenter is built only after the fragment exists, because the fragment is passed in as the
 * presenter's view.
 */
package com.alibaba.mobileim.questions.questionDetail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.questions.Util.ActivityUtils;
import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;
import com.alibaba.mobileim.questions.data.source.QuestionsMediator;

public class QuestionDetailActivity extends FragmentActivity {

    private static final String TAG = "QuestionDetailActivity";

    private QuestionDetailPresenter questionDetailPresenter;

    private QuestionDetailFragment questionDetailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail);

        // After recreation the fragment manager already holds the fragment, so a new one is made
        // only when none is found, which avoids a duplicate in the container. A new fragment
        // receives the launching intent's extras as its arguments.
        questionDetailFragment = (QuestionDetailFragment)getSupportFragmentManager().findFragmentById(R.id.container);
        if (questionDetailFragment == null) {
            // Create the fragment
            questionDetailFragment = QuestionDetailFragment.newInstance();
            questionDetailFragment.setArguments(getIntent().getExtras());
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), questionDetailFragment, R.id.container);
        }

        // Runs on every onCreate, so a recreated activity gets a new presenter bound to the
        // fragment found or created above.
        questionDetailPresenter = DaggerQuestionDetailComponent.builder().
                commonRepositoryComponent(QuestionsMediator.getCommonRepositoryComponent(
                        ActivityUtils.getLid(this, QuestionDetailActivity.class.getSimpleName()))).
                questionDetailPresenterModule(new QuestionDetailPresenterModule(questionDetailFragment, UseCaseHandler.getInstance(), this)).
                build().getQuestionDetailPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (questionDetailPresenter != null) {
            questionDetailPresenter.onActivityResult(this, requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the back press first, and the activity's default back handling runs
        // only when the fragment returns false.
        if (!questionDetailFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
