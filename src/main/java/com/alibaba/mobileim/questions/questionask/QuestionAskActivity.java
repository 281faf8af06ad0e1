/*
 * Screen for asking a question. It shows a QuestionAskFragment and builds the presenter through
 * the Dagger component, which connects that fragment as the view. An existing fragment in the
 * container is reused; otherwise a new one is created and added. Back presses go to the fragment
 * first.
 */
package com.alibaba.mobileim.questions.questionask;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.questions.Util.ActivityUtils;
import com.alibaba.mobileim.questions.Util.SystemBarTintManager;
import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;
import com.alibaba.mobileim.questions.data.source.QuestionsMediator;

public class QuestionAskActivity extends FragmentActivity {
    private String TAG = "QuestionAskActivity";
    private QuestionAskPresenter mQuestionAskPresenter;
    QuestionAskFragment mQuestionAskFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail);

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintResource(R.color.white);
        tintManager.setStatusBarTintEnabled(true);

        // After a configuration change the fragment manager restores the previous fragment.
        // Looking it up first keeps a second one from being added to the container.
        mQuestionAskFragment = (QuestionAskFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (mQuestionAskFragment == null){
            mQuestionAskFragment = QuestionAskFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),mQuestionAskFragment,R.id.container);
        }
        // This must follow the fragment lookup because the fragment is passed in as the view. The
        // presenter's injected setupListeners then hands the presenter to that fragment through
        // setPresenter. The repository component is chosen by the value ActivityUtils.getLid
        // returns for this activity and tag.
        mQuestionAskPresenter = DaggerQuestionsAskComponent.builder()
                .questionsRepositoryComponent(QuestionsMediator.getQuestionsRepositoryComponent(ActivityUtils.getLid(this, TAG)))
                .questionsAskPresenterModule(new QuestionsAskPresenterModule(mQuestionAskFragment, UseCaseHandler.getInstance(), this)).build()
                .getQuestionAskPresenter();
    }

    @Override
    public void onBackPressed() {
        // The fragment returns true when it consumed the press. Only otherwise does the activity
        // run the default back handling.
        if (!mQuestionAskFragment.onBackPressed()){
            super.onBackPressed();
        }
    }
}
