/*
 * Hosts the question search screen. It tints the status bar, puts a QuestionSearchFragment into
 * the container, and builds the search presenter from a repository component plus a presenter
 * module that wraps the fragment, the shared UseCaseHandler and this activity.
 */
package com.alibaba.mobileim.questions.questionsearch;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.questions.Util.ActivityUtils;
import com.alibaba.mobileim.questions.Util.SystemBarTintManager;
import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;
import com.alibaba.mobileim.questions.data.source.QuestionsMediator;

public class QuestionSearchActivity extends FragmentActivity {
    private QuestionSearchPresenter mQuestionSearchPresenter;
    private String TAG = "QuestionSearchActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintResource(R.color.dark_blue);
        tintManager.setStatusBarTintEnabled(true);

        // After recreation the fragment manager has already restored the fragment, so only a
        // missing one is created and added. This avoids stacking a second copy in the container.
        QuestionSearchFragment questionSearchFragment = (QuestionSearchFragment) getSupportFragmentManager()
                .findFragmentById(R.id.container);
        if (questionSearchFragment == null) {
            // Create the fragment
            questionSearchFragment = QuestionSearchFragment.newInstance();
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(), questionSearchFragment, R.id.container);
        }

        // A new presenter is built on every onCreate and always receives the fragment that is
        // actually in the container. The repository component is looked up by the id that
        // ActivityUtils.getLid returns for this activity.
        mQuestionSearchPresenter = DaggerQuestionsSearchComponent.builder()
                .questionsRepositoryComponent(QuestionsMediator.getQuestionsRepositoryComponent(ActivityUtils.getLid(this, TAG)))
                .questionsSearchPresenterModule(new QuestionsSearchPresenterModule(questionSearchFragment, UseCaseHandler.getInstance(), this))
                .build().getQuestionSearchPresenter();


    }
}
