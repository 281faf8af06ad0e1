package com.alibaba.mobileim.ui.tab;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.ui.common.BaseFragmentActivity;
import com.alibaba.mobileim.ui.conversation.ConversationFragment;

/**
 * The main screen: a tab host over the message, contact and self screens. The
 * tab screens are named by class name, each is started as a child activity of this one.
 */
public class MainTabActivity extends TabActivity {

	public static boolean sOpenByThirdParty;
	public static boolean sIsClickHwPush;

	private static final String TAB_MESSAGE = "message";
	private static final String TAB_CONTACT = "contact";
	private static final String TAB_SELF = "self";

	private static final String[][] TABS = {
			{TAB_MESSAGE, "消息", MessageTabActivity.class.getName()},
			{TAB_CONTACT, "联系人", "com.alibaba.mobileim.ui.contact.FriendsActivity"},
			{TAB_SELF, "我", "com.alibaba.mobileim.ui.setting.TaoWorldActivity"}};

	private TabHost mTabHost;
	private TabWidget mTabWidget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTabHost = new TabHost(this, null);
		mTabHost.setId(android.R.id.tabhost);
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		FrameLayout tabContent = new FrameLayout(this);
		tabContent.setId(android.R.id.tabcontent);
		content.addView(tabContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		mTabWidget = new TabWidget(this);
		mTabWidget.setId(android.R.id.tabs);
		content.addView(mTabWidget, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mTabHost.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		setContentView(mTabHost);
		mTabHost = getTabHost();
		for (String[] tab : TABS) {
			Intent intent = new Intent().setClassName(this, tab[2]);
			intent.putExtras(getIntent());
			mTabHost.addTab(mTabHost.newTabSpec(tab[0]).setIndicator(tab[1]).setContent(intent));
		}
		handleIntent(getIntent());
		updateTabsInfo();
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
			mTabHost.setCurrentTabByTag(TAB_MESSAGE);
		} else if ("selectcontactTab".equals(action)) {
			mTabHost.setCurrentTabByTag(TAB_CONTACT);
		} else if ("selectselfTab".equals(action)) {
			mTabHost.setCurrentTabByTag(TAB_SELF);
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
		View indicator = mTabWidget.getChildTabViewAt(0);
		TextView title = indicator == null ? null : (TextView) indicator.findViewById(android.R.id.title);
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

	/**
	 * The message tab: shows ConversationFragment, which refreshes the tab info through getParent().
	 */
	public static class MessageTabActivity extends BaseFragmentActivity {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (savedInstanceState == null && !isFinishing()) {
				getSupportFragmentManager().beginTransaction()
						.add(android.R.id.content, new ConversationFragment())
						.commit();
			}
		}
	}
}
