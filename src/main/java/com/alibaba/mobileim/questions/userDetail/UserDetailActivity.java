/*
 * Hosts the user-detail screen: onCreate shows the layout, makes sure a UserDetailFragment sits in
 * the container, and then builds the Dagger component with that fragment as the view to obtain a
 * presenter, which the activity does not store.
 */
package com.alibaba.mobileim.questions.userDetail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.questions.Util.ActivityUtils;
import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;
import com.alibaba.mobileim.questions.data.source.QuestionsMediator;

public class UserDetailActivity extends FragmentActivity {

	private String TAG = "UserDetailActivity";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_detail);

		// Reusing a fragment already in the container avoids adding a second copy when the
		// activity is recreated and the fragment manager has restored it.
		UserDetailFragment userDetailFragment = (UserDetailFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		
		if (userDetailFragment == null) {
			// Create the fragment
			userDetailFragment = UserDetailFragment.newInstance();
			// The launching intent's extras become the fragment's arguments unchanged.
			userDetailFragment.setArguments(getIntent().getExtras());
			ActivityUtils.addFragmentToActivity(
					getSupportFragmentManager(), userDetailFragment, R.id.container);
		}
	
		// Create the presenter
		DaggerUserDetailComponent.builder()
				.commonRepositoryComponent(QuestionsMediator.getCommonRepositoryComponent(ActivityUtils.getLid(UserDetailActivity.this, TAG)))
				.userDetailPresenterModule(new UserDetailPresenterModule(userDetailFragment, UseCaseHandler.getInstance(), UserDetailActivity.this))
				.build().getUserDetailPresenter();
	}
	
}
