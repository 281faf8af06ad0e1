package com.alibaba.mobileim.ui.conversation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.mobileim.IYWPushListener;
import com.alibaba.mobileim.YWAccountType;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.WxConversationFragment;
import com.alibaba.mobileim.ui.tab.MainTabActivity;
import com.ut.mini.UTAnalytics;

/**
 * 会话列表Fragment
 */
public class ConversationFragment extends WxConversationFragment {
	private static final String TAG = "ConversationActivity";
	private IWangXinAccount mWangXinAccount;//管理单个wx账号的一系列基础数据和服务，这里主要是获取conversationmanager
	private final Handler handler = new Handler();
	public static final String PAGE_NAME = "Conversation";
	public static final String SCROLL_TO_UNREAD = "scrollToUnread";
	@Override
	public String getPageName() {
		return PAGE_NAME;
	}
	@Override
	public void onResume() {
		super.onResume();
		UTAnalytics.getInstance().getDefaultTracker().pageAppear(this);
		UTAnalytics.getInstance().getDefaultTracker().updatePageName(this, PAGE_NAME);

	}

	@Override
	public void onPause() {
		super.onPause();
		UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(this);
	}



	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//获取IMAccount对象，未登录情况下可能获取为空
		mWangXinAccount = WangXinApi.getInstance()
				.getAccount();
		if(mWangXinAccount==null){
			WxLog.d(TAG, "onCreate: mWangXinAccount == null");
			return;
		}
		//收到推送消息时刷新tab信息
		WangXinApi.getInstance().getIMKit()
				.getConversationService()
				.addPushListener(new IYWPushListener(){
										  @Override
										  public void onPushMessage(IYWContact iywContact, YWMessage ywMessage) {
											  updateTabsInfo();

										  }

										  @Override
										  public void onPushMessage(YWTribe ywTribe, YWMessage ywMessage) {
											  updateTabsInfo();
										  }
									  });


		ConversationListCustomAdviceSample.sIntent = getActivity().getIntent();

		handler.post(new Runnable() {
			public void run() {
				if (mWangXinAccount.getConversationManager() != null) {
					// 在消息界面拉取未完成的系统动态消息
					mWangXinAccount.getConversationManager().pullNoFinishPluginMessage();
				}
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction(SCROLL_TO_UNREAD);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, filter);
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.equals(action, SCROLL_TO_UNREAD)) {
				scrollToNextUnread();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
		ConversationListCustomAdviceSample.sIntent = null;
	}

	private void updateTabsInfo() {
		if(getActivity().getParent()instanceof MainTabActivity){
			((MainTabActivity)getActivity().getParent()).updateTabsInfo();
		}
	}

	@Override
	public YWAccountType getAccountType() {
		return YWAccountType.wx;
	}


}
