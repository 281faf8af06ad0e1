/*
 * Shows the conversation list. onCreate applies a theme, sets the layout and adds either
 * OpenConversationFragment or TBConversationFragment, chosen by the account-type extra, with the
 * intent extras plus that type as arguments. A restore under isTrip, or one whose saved bundle
 * carries the "onSaveInstanceState" flag, finishes instead. Runtime-permission results are handed
 * to the callback held by RequestPermissionUtil.
 */
package com.alibaba.mobileim.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.mobileim.YWAccountType;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.kit.OpenConversationFragment;
import com.alibaba.mobileim.kit.TBConversationFragment;
import com.alibaba.mobileim.kit.common.IMBaseActivity;
import com.alibaba.mobileim.kit.common.IMBaseFragment;
import com.alibaba.mobileim.kit.common.IMUtility;
import com.alibaba.sdk.android.support.R;
import com.alibaba.wxlib.track.Tracker;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.wxlib.util.RequestPermissionUtil;

public class WxConversationActivity extends IMBaseActivity {
	private static final String TAG = "WxConversationActivity";
	private View mWxConversationContainer;
	private final Handler handler = new Handler();
	private IMBaseFragment mCurrentFrontFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Tracker.startSession(toString());
		if (IMUtility.isTrip(this) && savedInstanceState != null) {

			super.onCreate(null);
			finish();
			WxLog.d(TAG, "trip workaround");
			return;
		}
		// The theme is set before super.onCreate and setContentView so the inflated views use it.
		this.setTheme(R.style.Aliwx_ConverationStyle_default);
		super.onCreate(savedInstanceState);
		WxLog.d(TAG, "onCreate");
		setNeedTBS(true);
		createPage("MessageTab");
		if (Build.VERSION.SDK_INT >= 11) {
			getWindow()
					.setFlags(
							WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
							android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		try {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			setContentView(R.layout.aliwx_message_layout);
		} catch (Throwable e) {
			finish();
			return;
		}
		final View progressBar = findViewById(R.id.progress);
		mWxConversationContainer = findViewById(R.id.wx_conversation_container);
		progressBar.setVisibility(View.VISIBLE);
		// A restore whose bundle holds true under "onSaveInstanceState" finishes. Nothing in this
		// class writes that key.
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("onSaveInstanceState", false)) {
			finish();
			return;
		} else {
			// The account type defaults to 0 when the extra is absent.
			int mAccountType = getIntent().getIntExtra(
					YWAccountType.class.getSimpleName(), 0);
			progressBar.setVisibility(View.GONE);
			createFragment(getIntent(), mAccountType);
		}
	}

	/**
	 * Any value other than YWAccountType.open's picks TBConversationFragment. Arguments come from
	 * getIntent() rather than the parameter, which onCreate passes anyway.
	 */
	private void createFragment(Intent intent, int accountType) {
		mWxConversationContainer.setVisibility(View.VISIBLE);
		if (accountType == YWAccountType.open.getValue()) {
			mCurrentFrontFragment = new OpenConversationFragment();
		} else {
			mCurrentFrontFragment = new TBConversationFragment();
		}
		Bundle mExtras = getIntent().getExtras();
		if (mExtras == null) {
			mExtras = new Bundle();
		}

		mExtras.putInt(YWAccountType.class.getSimpleName(), accountType);
		mCurrentFrontFragment.setArguments(mExtras);
		// A plain commit is used because this runs inside onCreate, before state can be saved.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.wx_conversation_container, mCurrentFrontFragment)
				.commit();
		WxLog.d(TAG, "createFragment");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		WxLog.d(TAG, "onWindowFocusChanged");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Ends the tracking session started in onCreate, and does so again on each resume.
		Tracker.endSession(toString(), 0);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		WxLog.d(TAG, "onRequestPermissionsResult, requestCode = "
				+ requestCode);
		if (grantResults != null && grantResults.length > 0) {
			WxLog.d(TAG, "grantResult = " + grantResults[0]);
		}
		// The callback is taken and cleared on every result, even for other request codes, but
		// only REQUEST_PERMISSIONS results reach it. Only grantResults[0] decides, so with several
		// permissions the first alone selects onSuccess or onError(0, "").
		IWxCallback callback = RequestPermissionUtil.getAndClearCallback();
		if (requestCode == RequestPermissionUtil.REQUEST_PERMISSIONS) {
			// An empty result, as when the request is
			// cancelled, goes to onError.
			if (grantResults != null && grantResults.length != 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (callback != null) {
					callback.onSuccess();
				}
			} else {
				if (callback != null) {
					callback.onError(0, "");
				}
			}
		}
	}
}
