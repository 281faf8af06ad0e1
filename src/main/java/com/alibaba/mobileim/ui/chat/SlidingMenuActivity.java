/*
 * Hosts a single SlideMenuFragment, passes it the launch intent's extras, and finishes at once if
 * the account or its contact manager is missing. Every touch is checked before dispatch: a swipe
 * to the right longer than DISTANCE pixels, measured from press to release, counts as going back.
 * Back presses and activity results are forwarded to the fragment.
 */
package com.alibaba.mobileim.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.ui.common.BaseFragment;
import com.alibaba.mobileim.ui.common.BaseFragmentActivity;

/** 设置成Fragment使用   */
public class SlidingMenuActivity extends BaseFragmentActivity {
	BaseFragment mCurrentFrontFragment;
	private static final String TAG = "SlidingMenuActivity";
	public static int DISTANCE = 300;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WxLog.d(TAG, "onCreate");
		if (mAccount == null || mAccount.getContactManager() == null) {
			finish();
			return;
		}


		setContentView(R.layout.activity_sliding_menu);
		mCurrentFrontFragment = new SlideMenuFragment();
		Bundle bundle = getIntent().getExtras();
		// The fragment always gets an argument bundle, which is empty when the intent had no
		// extras.
		if (bundle == null) {
			bundle = new Bundle();
		}
		mCurrentFrontFragment.setArguments(bundle);

		FragmentManager fm=getSupportFragmentManager();
		FragmentTransaction ft=fm.beginTransaction();
		ft.replace(R.id.fragment, mCurrentFrontFragment);
		ft.commit();
	}

	float start = 0f, end = 0f;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// getAction is not masked, so only single-pointer presses and releases match these cases.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			start = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			end = event.getX();
			// For example, a press at x=50 and a release at x=400 give 350, which is more than
			// 300, so back is triggered. Leftward swipes give a negative value and never trigger
			// it. When it triggers, the release is consumed and not dispatched to child views.
			if (end - start > DISTANCE) {
				if (mCurrentFrontFragment instanceof SlideMenuFragment) {
					mCurrentFrontFragment.onBackPressed();
				} else {
					finish();
					overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
				}
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}

    @Override
    protected void onDestroy() {
        WxLog.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
	public void onBackPressed() {
		// The fragment is notified first, then the activity handles back as usual.
		if (mCurrentFrontFragment instanceof SlideMenuFragment) {
			mCurrentFrontFragment.onBackPressed();
		}
		super.onBackPressed();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(mCurrentFrontFragment instanceof SlideMenuFragment){
			((SlideMenuFragment)mCurrentFrontFragment).updateMsgReceiveType(resultCode);
		}
	}
	
}
