package com.alibaba.mobileim.ui.tab;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.common.BaseFragmentActivity;
import com.alibaba.mobileim.ui.contact.SelectFriendsActivity;
import com.alibaba.mobileim.ui.conversation.ConversationFragment;
import com.alibaba.mobileim.ui.sharereceive.ShareLocalCache;

/**
 * The main screen: the message tab's conversation list, with a bar of the message, contact and self
 * tabs below it. The contact and self tabs are screens of their own, named by class name, and
 * choosing one starts it with this screen's extras.
 */
public class MainTabActivity extends BaseFragmentActivity {

	public static boolean sOpenByThirdParty;
	public static boolean sIsClickHwPush;

	private static final String TAB_MESSAGE = "message";
	private static final String TAB_CONTACT = "contact";
	private static final String TAB_SELF = "self";

	private static final String[][] TABS = {
			{TAB_MESSAGE, "消息", null},
			{TAB_CONTACT, "联系人", "com.alibaba.mobileim.ui.contact.FriendsActivity"},
			{TAB_SELF, "我", "com.alibaba.mobileim.ui.setting.TaoWorldActivity"}};

	private LinearLayout mTabWidget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		FrameLayout tabContent = new FrameLayout(this);
		tabContent.setId(android.R.id.tabcontent);
		content.addView(tabContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		mTabWidget = new LinearLayout(this);
		mTabWidget.setId(android.R.id.tabs);
		for (int i = 0; i < TABS.length; i++) {
			final int index = i;
			TextView indicator = new TextView(this);
			indicator.setText(TABS[i][1]);
			indicator.setGravity(Gravity.CENTER);
			indicator.setPadding(0, 24, 0, 24);
			indicator.setSelected(i == 0);
			indicator.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentTab(index);
				}
			});
			mTabWidget.addView(indicator, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		content.addView(mTabWidget, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(content);
		if (savedInstanceState == null && !isFinishing()) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.tabcontent, new ConversationFragment()).commit();
		}
		handleIntent(getIntent());
		updateTabsInfo();
	}

	/**
	 * The message tab is this screen; another tab's screen is started.
	 */
	private void setCurrentTab(int index) {
		if (TABS[index][2] != null) {
			Intent intent = new Intent().setClassName(this, TABS[index][2]);
			intent.putExtras(getIntent());
			startActivity(intent);
		}
	}

	private void setCurrentTabByTag(String tag) {
		for (int i = 0; i < TABS.length; i++) {
			if (TABS[i][0].equals(tag)) {
				setCurrentTab(i);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateTabsInfo();
	}

	private void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		if (!TextUtils.isEmpty(intent.getStringExtra("caller"))) {
			sOpenByThirdParty = true;
		}
		String action = intent.getAction();
		if ("selectmessageTab".equals(action)) {
			setCurrentTabByTag(TAB_MESSAGE);
		} else if ("selectcontactTab".equals(action)) {
			setCurrentTabByTag(TAB_CONTACT);
		} else if ("selectselfTab".equals(action)) {
			setCurrentTabByTag(TAB_SELF);
		}
		String launchClassName = intent.getStringExtra("launch_class_name");
		if (!TextUtils.isEmpty(launchClassName)) {
			Intent launch = new Intent(intent);
			launch.setClassName(this, launchClassName);
			launch.setAction(null);
			launch.setFlags(0);
			launch.removeExtra("launch_class_name");
			intent.removeExtra("launch_class_name");
			startActivity(launch);
		}
		handleShare(intent);
	}

	/**
	 * A share (ACTION_SEND, or the app's own SHARE action) goes on to the friend picker; so does one
	 * that the share screens stored while no account was signed in, with its stored message.
	 */
	private void handleShare(Intent intent) {
		String action = BaseActivity.getMyAction2(intent);
		ShareLocalCache cache = ShareLocalCache.getInstance();
		Intent share = null;
		if (Intent.ACTION_SEND.equals(action) || SelectFriendsActivity.ACTION_SHARE_OPEN.equals(action)) {
			share = new Intent(intent);
		} else if (cache.getsIntent() != null) {
			share = new Intent(cache.getsIntent());
		}
		cache.clearIntent();
		if (share != null) {
			if (!share.hasExtra(SelectFriendsActivity.EXTRA_MSG) && cache.getShareMsg() != null) {
				share.putExtra(SelectFriendsActivity.EXTRA_MSG, cache.getShareMsg());
			}
			share.setClass(this, SelectFriendsActivity.class);
			share.setFlags(0);
			startActivity(share);
		}
		cache.clearShareMsg();
	}

	/**
	 * Shows the count of unread messages on the message tab.
	 */
	public void updateTabsInfo() {
		int unread = 0;
		IWangXinAccount account = WangXinApi.getInstance().getAccount();
		if (account != null) {
			IConversationManager manager = account.getConversationManager();
			if (manager != null) {
				unread = manager.getTotalUnreadMsgCount();
			}
		}
		TextView title = (TextView) mTabWidget.getChildAt(0);
		if (title != null) {
			title.setText(unread > 0 ? TABS[0][1] + "(" + (unread > 99 ? "99+" : String.valueOf(unread)) + ")" : TABS[0][1]);
		}
	}

	public void showBottom() {
		mTabWidget.clearAnimation();
		mTabWidget.setVisibility(View.VISIBLE);
	}

	public void hideBottom() {
		mTabWidget.clearAnimation();
		mTabWidget.setVisibility(View.GONE);
	}

	public void showBottomWithAnimation() {
		if (mTabWidget.getVisibility() == View.VISIBLE) {
			return;
		}
		mTabWidget.setVisibility(View.VISIBLE);
		TranslateAnimation animation = new TranslateAnimation(0, 0, mTabWidget.getHeight(), 0);
		animation.setDuration(200);
		mTabWidget.startAnimation(animation);
	}

	public void hideBottomWithAnimation() {
		if (mTabWidget.getVisibility() != View.VISIBLE) {
			return;
		}
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, mTabWidget.getHeight());
		animation.setDuration(200);
		mTabWidget.startAnimation(animation);
		mTabWidget.setVisibility(View.GONE);
	}
}
