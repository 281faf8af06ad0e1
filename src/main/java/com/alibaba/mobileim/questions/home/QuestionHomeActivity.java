/*
 * Hosts the question home screen. It reuses or adds QuestionHomeFragment in the container, then
 * builds the presenter with that fragment as its view, the shared UseCaseHandler and this
 * activity.
 */
package com.alibaba.mobileim.questions.home;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.questions.Util.ActivityUtils;
import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;
import com.alibaba.mobileim.questions.data.source.QuestionsMediator;

public class QuestionHomeActivity extends FragmentActivity{

	private QuestionHomePresenter mQuestionHomePresenter;
    private String TAG = "QuestionHomeActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_detail);
		// Looks up the fragment first, so one restored by the fragment manager after recreation is
		// reused instead of a second copy being added.
		QuestionHomeFragment questionHomeFragment = (QuestionHomeFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		if(questionHomeFragment == null) {
			questionHomeFragment = QuestionHomeFragment.newInstance();
			ActivityUtils.addFragmentToActivity(getSupportFragmentManager() , questionHomeFragment , R.id.container);
		}

        // A new component is built on each onCreate. The repository component is chosen by the
        // value ActivityUtils.getLid returns for this activity and TAG, and the presenter is kept
        // only in this field.
        mQuestionHomePresenter = DaggerQuestionsHomeComponent.builder()
				.commonRepositoryComponent(QuestionsMediator.getCommonRepositoryComponent(ActivityUtils.getLid(this ,TAG )))
				.questionsHomePresenterModule(new QuestionsHomePresenterModule(questionHomeFragment , UseCaseHandler.getInstance() , this))
				.build().getQuestionHomePresenter();
	}
}
