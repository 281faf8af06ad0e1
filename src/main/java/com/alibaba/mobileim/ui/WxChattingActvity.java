/*
 * Hosts one chat fragment in the wx_chat_container view and keeps it tied to a single conversation
 * across creation, restore and new intents. onCreate reads the target user, app key and "my
 * computer" flag from the intent, or from the saved bundle when the intent has no target. It
 * refuses a chat with the logged-in account, then gets a fragment from createFragment and hands it
 * to openChatFragment. createFragment reuses the current fragment when the conversation id and the
 * long user id match the remembered pair; otherwise it builds a ChattingFragment from the intent
 * extras and these fields. onNewIntent repeats this path, and onSaveInstanceState writes the keys
 * that onCreate and createFragment read back.
 */
package com.alibaba.mobileim.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.YWConversationConfig;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.common.IMBaseActivity;
import com.alibaba.mobileim.kit.common.IMBaseFragment;
import com.alibaba.mobileim.kit.common.IMUtility;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.track.Tracker;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>文件描述： 聊天Activity<p>
 * 
 */
public class WxChattingActvity extends IMBaseActivity {
	private static final String TAG = "WxChattingActvity";
	public static final String AT_MSG = "atMsg";
	public static final String UNREAD_AT_MSG = "unReadAtMsg";
	/**
	 * The fragment in wx_chat_container. It receives forwarded activity results, back presses and
	 * new intents, and openChatFragment compares it by identity.
	 */
	private IMBaseFragment mCurrentFrontFragment = null;
	/**
	 * Set true in onResume and false only in onStop, so it stays true while the activity is paused
	 * but still started.
	 */
	private boolean visible;
	private boolean mHasFocus;// 窗口是否具有焦点
	/**
	 * Set in onCreate and cleared on the first focus gain that finds a fragment, so
	 * showInputAfterSelect runs at most once per creation.
	 */
	private boolean mIsOnCreateGuard = false;
	private String mUserId;// 保存下来，用于判断是否是同一个会话

	private String mConversationId;// 保存下来，用于判断是否是同一个会话
	/**
	 * Short target id, compared with mUserContext.getShortUserId() in the self-chat check and
	 * copied into the fragment arguments.
	 */
	private String mTargetId;
	private View mWxChatContainer;
	/**
	 * Kept so createFragment can recover conversationId after a restore. It is never cleared, so
	 * later onNewIntent calls still fall back to it when the new intent lacks conversationId.
	 */
	private Bundle mSavedInstanceState;
	private String mAppKey;
	/**
	 * When true, onCreate skips the self-chat check.
	 */
	private boolean mIsMyComputerConv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The step begun here is closed by Tracker.endStep only after the fragment has been
		// opened.
		Tracker.startSession(toString());
		Object openChattingStep = Tracker.beginStep("openChattingActivity",
				"onCreate");
		// When recreated under isTrip, super.onCreate gets null so no saved fragments are
		// restored, and the activity finishes instead of rebuilding the chat.
		if (IMUtility.isTrip(this) && savedInstanceState != null) {
			super.onCreate(null);
			if (SysUtil.isDebug()) {
				IMNotificationUtils.getInstance().showToast("trip workaround",
						this);
			}
			finish();
			WxLog.d(TAG, "trip workaround");
			return;
		}
		// If main-account switching is on and the intent does not opt out (the flag defaults to
		// true), extraUserId is rewritten to its main account id before anything reads it, so
		// mTargetId below holds the rewritten id.
		if (YWConversationConfig.isChangeToMainAccount()) {
			boolean changeToMainAccount = getIntent().getBooleanExtra(
					"extra_change_to_mainaccount", true);
			if (changeToMainAccount) {
				String userId = getIntent().getStringExtra(
						"extraUserId");
				if (!TextUtils.isEmpty(userId)) {
					String mainAccountId = AccountUtils
							.getMainAccouintId(userId);
					getIntent().putExtra("extraUserId",
							mainAccountId);
				}
			}
		}
		super.onCreate(savedInstanceState);
		setStopActivityTrack(true);
		// The hardware-acceleration window flag exists only from API 11.
		if (Build.VERSION.SDK_INT >= 11) {
			getWindow()
					.setFlags(
							WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
							android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		// A layout failure finishes the activity instead of crashing, and the toast shows only in
		// debug builds.
		try {
			setContentView(R.layout.aliwx_chatting);
		} catch (Throwable e) {
			if (SysUtil.isDebug()) {
				IMNotificationUtils.getInstance().showToast("setContentView 失败",
						this);
			}
			finish();
			return;
		}
		mWxChatContainer = findViewById(R.id.wx_chat_container);

		mIsOnCreateGuard = true;
		final View progressBar = findViewById(R.id.progress);
		progressBar.setVisibility(View.VISIBLE);

		mSavedInstanceState = savedInstanceState;
		mTargetId = getIntent().getStringExtra("extraUserId");
		mAppKey = getIntent().getStringExtra("extraAppKey");
		mIsMyComputerConv = getIntent().getBooleanExtra(
				"extraMyComputer", false);

		// Intent values win. The saved bundle is read only when the intent has no extraUserId, and
		// then it supplies all three values.
		if (mTargetId == null && mSavedInstanceState != null) {
			mTargetId = mSavedInstanceState
					.getString("extraUserId");
			mAppKey = mSavedInstanceState
					.getString("extraAppKey");
			mIsMyComputerConv = mSavedInstanceState.getBoolean(
					"extraMyComputer", false);
		}
		// 不支持跟自己聊天
		if (!mIsMyComputerConv
				&& TextUtils.equals(mTargetId, mUserContext.getShortUserId())
				&& TextUtils.equals(mAppKey, mUserContext.getAppkey())) {
			// Example: with target "a" and app key "k" while logged in as "a" on "k", and
			// extraMyComputer false, the activity finishes here. The same id under another app key
			// still opens the chat.
			if (SysUtil.isDebug()) {
				IMNotificationUtils.getInstance()
						.showToast("不支持跟自己聊天", this);
			}
			finish();
			WxLog.i(TAG, "不支持跟自己聊天");
			return;
		} else {
			progressBar.setVisibility(View.GONE);
			IMBaseFragment fragment = createFragment(getIntent());
			// A null result means createFragment rejected the intent and has already called
			// finish.
			if (fragment == null) {
				if (SysUtil.isDebug()) {
					IMNotificationUtils.getInstance().showToast("打开聊天窗口的信息有误",
							this);
				}
				finish();
				return;
			}
			openChatFragment(fragment);
			Map<String, String> arg = new HashMap<String, String>();
			arg.put("event", "OpenChatWindow");
			Tracker.endStep(openChattingStep, 0,
					"openChattingActivity");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		visible = true;
		UTWrapper.enterPage(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UTWrapper.leavePage(this);
	}

	/**
	 * Returns the fragment to show, or null after finishing. A new fragment is built only when
	 * none exists, or when the conversation id or long user id differs from the remembered pair.
	 * For example, a second intent for the same conversationId under the same login returns the
	 * current instance with its old arguments, and openChatFragment then leaves it in place.
	 */
	private IMBaseFragment createFragment(Intent intent) {
		WxLog.i(TAG, "createFragment");
		// type defaults to -1, so the tribe exemption below applies only when the intent carries
		// Tribe or HJTribe.
		int type = intent.getIntExtra("conversationType",
				-1);
		String conversationId = intent
				.getStringExtra("conversationId");
		if (conversationId == null && mSavedInstanceState != null) {
			conversationId = mSavedInstanceState
					.getString("conversationId");
		}
		String userId = mUserContext.getLongUserId();
		// 如果打开的是同一个Fragment就无需再切换了
		if (mCurrentFrontFragment == null
				|| !TextUtils.equals(conversationId, mConversationId)
				|| !TextUtils.equals(mUserId, userId)) {
			// The remembered pair is updated before validation, so even an intent rejected below
			// overwrites it.
			mConversationId = conversationId;
			mUserId = userId;
			// Read from getIntent(), not the parameter. Both callers make these the same intent,
			// because onNewIntent calls setIntent first.
			YWMessage atMsg = (YWMessage) getIntent().getSerializableExtra(
					"atMsgId");
			if (TextUtils.isEmpty(mConversationId) && TextUtils.isEmpty(userId)
					&& type != YWConversationType.Tribe.getValue()
					&& type != YWConversationType.HJTribe.getValue()) {
				if (SysUtil.isDebug()) {
					IMNotificationUtils.getInstance().showToast("打开聊天窗口的信息有误",
							this);
				}
				finish();
				return null;
			} else {
				mCurrentFrontFragment = new ChattingFragment();
				mWxChatContainer.setVisibility(View.VISIBLE);
				// Arguments start from the intent extras, so every extra reaches the fragment. The
				// puts below overwrite copied keys with the activity fields when those are
				// non-null; extraMyComputer is always written.
				Bundle args = intent.getExtras();
				if (args == null) {
					args = new Bundle();
					args.putSerializable(UNREAD_AT_MSG, atMsg);
				} else {
					args.putSerializable(UNREAD_AT_MSG, atMsg);
				}
				String pageName = IMUtil.getActivityPageName(this);
				args.putString("extraUtPageName", pageName);
				if (mUserContext != null) {
					args.putParcelable("user_context",
							mUserContext);
				}
				if (mConversationId != null) {
					args.putString("conversationId",
							mConversationId);
				}
				if (mTargetId != null) {
					args.putString("extraUserId", mTargetId);
				}
				if (mAppKey != null) {
					args.putString("extraAppKey", mAppKey);
				}

				args.putBoolean("extraMyComputer",
						mIsMyComputerConv);

				Object extraContact = intent
						.getSerializableExtra("eservicecontact");
				if (extraContact instanceof EServiceContact) {
					args.putSerializable("eservicecontact",
							(EServiceContact) extraContact);
				}
				mCurrentFrontFragment.setArguments(args);
				return mCurrentFrontFragment;
			}
		} else {
			return mCurrentFrontFragment;
		}
	}

	/**
	 * Stores the values that onCreate and createFragment fall back to after recreation when the
	 * intent lacks them.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putString("conversationId",
					mConversationId);
			outState.putString("extraUserId", mTargetId);
			outState.putString("extraAppKey", mAppKey);
			outState.putBoolean("extraMyComputer",
					mIsMyComputerConv);
		}
	}

	/*
	 * 将onActivityResult转发给fragment
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		WxLog.i(TAG, "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		if (mCurrentFrontFragment != null) {
			mCurrentFrontFragment.onActivityResult(requestCode, resultCode,
					data);
		}
	}

	/**
	 * The fragment consumes back only when it is visible and its own onBackPressed returns true;
	 * otherwise the default back handling runs.
	 */
	@Override
	public void onBackPressed() {
		if (mCurrentFrontFragment != null
				&& mCurrentFrontFragment.isVisible()
				&& mCurrentFrontFragment
						.onBackPressed()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	/**
	 * If no fragment exists on the first focus gain, the guard stays set and a later focus gain
	 * tries again.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && mIsOnCreateGuard) {
			mHasFocus = true;
			if (mCurrentFrontFragment != null) {
				mIsOnCreateGuard = false;
				if (mCurrentFrontFragment instanceof ChattingFragment) {
					if (mCurrentFrontFragment != null) {
						((ChattingFragment) mCurrentFrontFragment)
								.showInputAfterSelect();
					}
				}

			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		visible = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WxLog.i(TAG, "onDestroy");
	}

	/**
	 * The new intent is stored first so createFragment's getIntent() lookup matches it. The target
	 * fields come only from the new intent, with no saved-state fallback.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			WxLog.d(TAG, "new intent");
			setIntent(intent);
			mTargetId = intent.getStringExtra("extraUserId");
			mAppKey = intent.getStringExtra("extraAppKey");
			mIsMyComputerConv = intent.getBooleanExtra(
					"extraMyComputer", false);
			IMBaseFragment fragment = createFragment(intent);
			if (fragment == null) {
				return;
			}
			openChatFragment(fragment);
			// openChatFragment executes the transaction at once, so the fragment is attached
			// before it receives the intent.
			mCurrentFrontFragment.onNewIntent(intent);
		}
	}

	/**
	 * True only between onResume and onStop and, for a chat fragment, only while it reports
	 * running.
	 */
	public boolean isVisible() {
		if (mCurrentFrontFragment instanceof ChattingFragment) {
			return visible && ((ChattingFragment) mCurrentFrontFragment)
					.isRunning();
		} else {
			return visible;
		}
	}

	/**
	 * createFragment already stores a newly built fragment in mCurrentFrontFragment, so the
	 * identity test alone would match it; isAdded separates a fresh instance from one already
	 * shown.
	 */
	private void openChatFragment(IMBaseFragment fragment) {
		// Skipping the same instance, once it is added, avoids replacing a fragment with itself.
		if (fragment == mCurrentFrontFragment && fragment.isAdded()) {
			return;
		}
		mCurrentFrontFragment = fragment;
		// commitAllowingStateLoss lets the replace run even after state is saved, and
		// executePendingTransactions applies it immediately so callers can use the fragment right
		// away.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.wx_chat_container, mCurrentFrontFragment)
				.commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();
	}
}
