/*
 * Opens a ChattingFragment for viewing merged forwarded messages. It follows the chat activity's
 * trip and main-account handling but does not remember a conversation. onCreate checks for self
 * chat against the UserContext passed in the intent, then createFragment builds a new fragment
 * from the intent extras and replaces the container. onNewIntent rebuilds only when there is no
 * fragment or a non-empty conversation id differs from the stored intent's, then forwards the
 * intent to the current fragment.
 */
package com.alibaba.mobileim.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversationConfig;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.common.IMBaseActivity;
import com.alibaba.mobileim.kit.common.IMBaseFragment;
import com.alibaba.mobileim.kit.common.IMUtility;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.track.Tracker;
import com.alibaba.wxlib.util.SysUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 文件描述： 聊天Activity
 * <p>
 * 
 */
public class WxViewMergedForwardMsgActivity extends IMBaseActivity {
	private static final String TAG = "WxChattingActvity";
	public static final String AT_MSG = "atMsg";
	public static final String UNREAD_AT_MSG = "unReadAtMsg";
	private IMBaseFragment mCurrentFrontFragment = null;
	private View mWxChatContainer;
	/**
	 * Set true in onResume and false in onPause, earlier than the chat activity, which waits for
	 * onStop.
	 */
	private boolean visible;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Tracker.startSession(toString());
		Object openChattingStep = Tracker.beginStep("openChattingActivity",
				"onCreate");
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
		// extraUserId is rewritten to the main account id before targetId is read below.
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
		setNeedTBS(true);
		createPage("Chat");
		if (Build.VERSION.SDK_INT >= 11) {
			getWindow()
					.setFlags(
							WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
							android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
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

		final View progressBar = findViewById(R.id.progress);
		progressBar.setVisibility(View.VISIBLE);

		String targetId = getIntent().getStringExtra(
				"extraUserId");
		String appKey = getIntent().getStringExtra(
				"extraAppKey");
		boolean isMyComputerConv = getIntent().getBooleanExtra(
				"extraMyComputer", false);

		// The self-chat check uses the UserContext from the intent's user_context extra, not the
		// activity's own context. With extraMyComputer true, that extra is not read.
		if (!isMyComputerConv) {
			Parcelable parcelableExtra = getIntent().getParcelableExtra(
					"user_context");
			UserContext context = (UserContext) parcelableExtra;

			// 不支持跟自己聊天
			if (TextUtils.equals(targetId, context.getShortUserId())
					&& TextUtils.equals(appKey, context.getAppkey())) {
				if (SysUtil.isDebug()) {
					IMNotificationUtils.getInstance().showToast("不支持跟自己聊天",
							this);
				}
				finish();
				WxLog.i(TAG, "不支持跟自己聊天");
				return;
			}
		}

		progressBar.setVisibility(View.GONE);
		// createFragment returns nothing. If it rejects the intent it only calls finish, and the
		// tracker step below still ends.
		createFragment(getIntent());
		Map<String, String> arg = new HashMap<String, String>();
		arg.put("event", "OpenChatWindow");
		Tracker.endStep(openChattingStep, 0,
				"openChattingActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		visible = true;
	}

	/**
	 * Validates with the intent's extraUserId (the target) rather than the logged-in id. Example:
	 * no conversationId, no extraUserId and type -1 finishes; the same intent with type Tribe goes
	 * on. Each accepted call makes a new ChattingFragment.
	 */
	private void createFragment(Intent intent) {
		WxLog.i(TAG, "createFragment");
		int type = intent.getIntExtra("conversationType",
				-1);
		String conversationId = intent
				.getStringExtra("conversationId");

		String targetId = intent.getStringExtra(
				"extraUserId");
		// Read from getIntent(). onCreate passes that same intent, and onNewIntent calls setIntent
		// before calling here.
		YWMessage atMsg = (YWMessage) getIntent().getSerializableExtra(
				"atMsgId");
		if (TextUtils.isEmpty(conversationId) && TextUtils.isEmpty(targetId)
				&& type != YWConversationType.Tribe.getValue()
				&& type != YWConversationType.HJTribe.getValue()) {
			if (SysUtil.isDebug()) {
				IMNotificationUtils.getInstance().showToast("打开聊天窗口的信息有误",
						this);
			}
			finish();
			return;
		} else {
			mCurrentFrontFragment = new ChattingFragment();
			mWxChatContainer.setVisibility(View.VISIBLE);
			// Arguments are the intent extras plus UNREAD_AT_MSG, which is written even when atMsg
			// is null.
			Bundle args = intent.getExtras();
			if (args == null) {
				args = new Bundle();
				args.putSerializable(UNREAD_AT_MSG, atMsg);
			} else {
				args.putSerializable(UNREAD_AT_MSG, atMsg);
			}

			mCurrentFrontFragment.setArguments(args);
			// replace removes any earlier fragment from the container. The transaction is queued,
			// not executed immediately.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.wx_chat_container, mCurrentFrontFragment)
					.commitAllowingStateLoss();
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

	@Override
	protected void onPause() {
		super.onPause();
		visible = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WxLog.i(TAG, "onDestroy");
	}

	/**
	 * curConversationId is read from the stored intent before any setIntent. Example: stored "c1"
	 * and new "c2" rebuilds. A new id that is empty or "c1" keeps both the fragment and the stored
	 * intent. Whenever a fragment exists afterwards, the new intent is forwarded to it.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			String curConversationId = getIntent().getStringExtra(
					"conversationId"); // 单聊用来判断是否和当前intent一致
			String newConversationId = intent
					.getStringExtra("conversationId");
			if (mCurrentFrontFragment == null
					|| (!TextUtils.isEmpty(newConversationId) && !newConversationId
							.equals(curConversationId))) {
				setIntent(intent);
				createFragment(intent);
			}
			IMBaseFragment chatFragment = mCurrentFrontFragment;
			if (chatFragment != null) {
				chatFragment.onNewIntent(intent);
			} else {
				if (intent.getSerializableExtra(WxChattingActvity.AT_MSG) != null) {

					setIntent(intent);
				} else {
					WxLog.d(TAG, "new intent");
				}
			}
		}
	}

	/**
	 * True only between onResume and onPause and, for a chat fragment, only while it reports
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
}
