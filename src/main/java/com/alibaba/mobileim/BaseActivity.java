/*
 * Common base for session-bound screens. onCreate sends the user to login when the session is not
 * ready or when the activity is rebuilt from saved state, and it records each instance in
 * ActivityRegistry under its class name. The class also provides title-bar helpers, a keyboard
 * hider and a ScreenReceiver, which is registered on resume and unregistered on leave-hint or
 * destroy. onResume redirects to LoginActivity for login states 5 and 6. onRestart refreshes the
 * account for state 4 when a user id and a token are present.
 */
package com.alibaba.mobileim;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.mobileim.model.MySelf;
import com.alibaba.mobileim.receiver.ScreenReceiver;

import unnamed.AccountManager;
import unnamed.AccountRefresher;
import unnamed.ActivityRegistry;
import unnamed.AppConfig;
import unnamed.BackClickListener;
import unnamed.BackTextClickListener;
import unnamed.ReceiverUtil;
import unnamed.SessionManager;

public abstract class BaseActivity extends TBSActivity {
	public static final String ONSAVEINSTANCESTATE = "onSaveInstanceState";
	public static final String THIRD_APP_BUNDLE = "third_app_bundle";
	public static final String ACTION_THIRD_APP = "action_thirdApp";
	public static final String ACTIVITYNAME = "activityName";

	/**
	 * One receiver object per activity; mReceiverRegistered records whether it is currently
	 * registered, so register and unregister calls stay paired across onResume, onUserLeaveHint
	 * and onDestroy.
	 */
	private BroadcastReceiver mReceiver = new ScreenReceiver();
	private boolean mReceiverRegistered;

	@Override
	protected void onCreate(Bundle savedinstanceState) {
		super.onCreate(savedinstanceState);

		String currActivityClassName = this.getClass().getName();
		// 本地session完整性校验
		if (!SessionManager.isReady()) {
			SessionManager.getInstance().stopPushService();
			Log.d("debug", "baseActivity oncreate pushService null");
			finish();
			AccountManager.redirectToLogin(this);
		} else if (savedinstanceState != null) {
			// onSaveInstanceState writes this flag, so any activity recreated after its state was
			// saved, including after a configuration change, is sent to login instead of restoring
			// its screen.
			if (savedinstanceState.getBoolean(ONSAVEINSTANCESTATE, false)) {
				AccountManager.redirectToLogin(this);
				finish();
			}
		}

		Log.d("debug", "BaseActivity oncreate put className :"
				+ currActivityClassName);
		ActivityRegistry.getInstance()
				.register(currActivityClassName, BaseActivity.this);
	}

	public void setTitle(String title) {

		final TextView textView = (TextView) findViewById(R.id.title_text);
		if (textView != null) {
			textView.setText(title);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		MySelf myself = SessionManager.getInstance().getMySelf();
		if (myself != null) {
			// The refresh runs only for login state 4 with both a non-empty user id and a
			// non-empty token; any other state skips it.
			if (!TextUtils.isEmpty(myself.getUserId())
					&& !TextUtils.isEmpty(myself.getToken())
					&& myself.getLoginState() == 4) {

				AccountRefresher refresher = new AccountRefresher(
						getApplication());
				refresher.refresh();
			}
		}

		String currActivityClassName = this.getClass().getName();
		Log.d("debug", "BaseActivity onRestart put className :"
				+ currActivityClassName);
		// Registers again on restart with the same class-name key that onCreate uses.
		ActivityRegistry.getInstance()
				.register(currActivityClassName, BaseActivity.this);
	}

	/**
	 * Sets the title of this activity using string resource.
	 * 
	 */
	@Override
	public void setTitle(int resId) {

		final TextView textView = (TextView) findViewById(R.id.title_text);
		if (textView != null) {
			textView.setText(resId);
		}
	}

	protected void setButtonListener(View.OnClickListener listener,
			String buttonText) {
		final Button button = (Button) findViewById(R.id.title_button);
		// Empty or null text keeps the button's existing label, and the button is shown and wired
		// either way; unlike setTitle, there is no null check, so the layout must contain
		// title_button.
		if (!TextUtils.isEmpty(buttonText)) {
			button.setText(buttonText);
		}
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(listener);
	}

	protected void setBackListener() {
		final Button backButton = (Button) findViewById(R.id.title_back);
		if (backButton != null) {
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new BackClickListener(this));
		}
	}

	/**
	 * Works like setBackListener() but also sets the label from a string resource and uses
	 * BackTextClickListener.
	 */
	protected void setBackListener(int backText) {
		final Button backButton = (Button) findViewById(R.id.title_back);
		if (backButton != null) {
			backButton.setText(getResources().getString(backText));
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new BackTextClickListener(this));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only if onResume registered the receiver and onUserLeaveHint has not already
		// unregistered it, so the receiver is never unregistered twice.
		if (mReceiverRegistered) {
			ReceiverUtil.unregister(this.getApplication(), mReceiver);
			mReceiverRegistered = false;
		}
		String computeActivityClassName = this.getClass().getName();

		ActivityRegistry instance = ActivityRegistry.getInstance();
		if (instance != null) {

			Log.d("debug", "BaseActivity onDestroy remove className :"
					+ computeActivityClassName);
			// The entry is removed only while it still holds this instance, compared by hash code,
			// so destroying an older instance of a class does not remove a newer one stored under
			// the same name.
			if (instance.get(computeActivityClassName) != null
					&& instance.get(computeActivityClassName).hashCode() == this
							.hashCode()) {
				instance.unregister(computeActivityClassName);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d("kop", "onSaveInstanceState");
		if (outState != null) {
			// onCreate reads this flag back to force the login redirect on recreation.
			outState.putBoolean(ONSAVEINSTANCESTATE, true);
		}
	}

	public void invalidate(Object... result) {
	};

	@Override
	protected void onResume() {
		super.onResume();
		MySelf myself = SessionManager.getInstance().getMySelf();
		// Login states 5 and 6 start LoginActivity through SessionManager's context;
		// FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start it, and CLEAR_TOP
		// removes activities above an existing LoginActivity.
		if (myself != null
				&& (myself.getLoginState() == 5 || myself
						.getLoginState() == 6)) {
			Intent intent = new Intent(SessionManager.getContext(),
					LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			SessionManager.getContext().startActivity(intent);
			finish();
		}

		// Registered on resume unless already registered. Unregistered in onUserLeaveHint and onDestroy.
		if (!mReceiverRegistered) {
			ReceiverUtil.register(this.getApplication(), mReceiver);
			mReceiverRegistered = true;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void hideKeyBoard(){
		View view = this.getCurrentFocus();  
		// With no focused view there is no window token, so nothing is hidden.
		if(view != null){  
		    InputMethodManager inputmanger = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
		    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);   
		}
	}
	
	@Override
	public void onUserLeaveHint() {
		if (AppConfig.isDebug) {
			Log.d("setting", "onUserLeaveHint");
		}
		// Clearing the flag lets the next onResume register again and makes onDestroy skip its
		// unregister.
		ReceiverUtil.unregister(this, mReceiver);
		mReceiverRegistered = false;
		super.onUserLeaveHint();
	}
}
