/*
 * Lets the user choose how messages from one contact are received: 2 means receive and remind, 1
 * means receive only. The current type, conversation type and conversation id come from intent
 * extras, and the contact is looked up by that id. Tapping the other option checks the network,
 * shows a progress dialog and sends the setting through YWIMPersonalSettings. On success, the new
 * type is stored, the marks are updated and the screen closes. Every exit path passes the current
 * type back as the activity's result code.
 */
package com.alibaba.mobileim.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.YWIMPersonalSettings;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

public class SetMsgRecTypeActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout mRecAndRemindLayout;
	private RelativeLayout mOnlyRecLayout;
	private ImageView mRecAndRemind;
	private ImageView mOnlyRec;
	private IContactManager mContactManager;
	private IWangXinAccount mAccount;
	private Contact mContact;
	/**
	 * Current receive type (2 or 1, or 0 if the extra is missing), also returned as the result
	 * code.
	 */
	private int mMsgRecType;
	private int mConversationType;
	private String mConversationId;
	/**
	 * Bound to the main looper, so initMsgRecTypeView can update views even when called from the
	 * settings callback.
	 */
	private Handler mUIHandler = new Handler(Looper.getMainLooper());
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_msg_rec_type);
		Intent intent = getIntent();
		mMsgRecType = intent.getIntExtra("msgRecType", 0);
		mConversationType = intent.getIntExtra("conversationType", 0);
		mConversationId = intent.getStringExtra("conversationId");
		mAccount = WangXinApi.getInstance().getAccount();
		if(mAccount==null){
			finish();
			return;
		}
		mContactManager = mAccount.getContactManager();
		// The contact is found by the conversation id and cast to Contact, whose app key and user
		// id the settings call needs.
		mContact = (Contact) mContactManager.getContact(mConversationId);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The result code is the receive type itself rather than a standard result
				// constant.
				setResult(mMsgRecType);
				finish();
			}
		});
		((TextView) findViewById(R.id.title_text)).setText(getResources().getString(R.string.msg_receive_setting));
		mRecAndRemindLayout = (RelativeLayout) findViewById(R.id.receive_and_remind_layout);
		mRecAndRemindLayout.setOnClickListener(this);
		mOnlyRecLayout = (RelativeLayout) findViewById(R.id.only_receive_layout);
		mOnlyRecLayout.setOnClickListener(this);
		
		mRecAndRemind = (ImageView) findViewById(R.id.receive_and_remind);
		mOnlyRec = (ImageView) findViewById(R.id.only_receive);
		initMsgRecTypeView(mMsgRecType);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.receive_and_remind_layout:
			modifyMsgRecType(2);
			break;
		case R.id.only_receive_layout:
			modifyMsgRecType(1);
			break;
		default:
			break;
		}
	}
	
	private void modifyMsgRecType(final int type){
		// Choosing the type that is already active sends no request.
		if(mMsgRecType!=type){
			if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
				NotificationUtils.showToast(R.string.net_null, this);
				return;
			}
			baseShowProgressDialog();
			TBS.Adv.ctrlClicked("Page_WangXin_Chat", CT.Button, "Setting_RemindSetting");	
			// The callback is what updates state; nothing changes locally until it reports
			// success.
			YWIMPersonalSettings.getInstance().configP2PMsgReceiveSettings(mAccount.getYWIMCore().getWxAccount(), mContact.getAppKey(), mContact.getUserId(), type, 10, new IWxCallback(){

				@Override
				public void onSuccess(Object... result) {
					// On success the type is stored, the marks are updated and the dialog is
					// dismissed. onBackPressed then returns the new type as the result and
					// finishes.
					mMsgRecType = type;
					initMsgRecTypeView(type);
					baseDismissProgressDialog();
					NotificationUtils.showToast("修改消息接收状态成功", SetMsgRecTypeActivity.this);
					SetMsgRecTypeActivity.this.onBackPressed();
				}

				@Override
				public void onError(int code, String info) {
					// On error the type is unchanged and the screen stays open.
					baseDismissProgressDialog();
					NotificationUtils.showToast("设置消息接收状态失败", SetMsgRecTypeActivity.this);
				}

				@Override
				public void onProgress(int progress) {
					
				}
				
			});
		}	
	}
	
	private void initMsgRecTypeView(final int flag){
		// Set right away so callers see the new value before the posted runnable runs; the
		// runnable sets it again.
		mMsgRecType = flag;
		// 2: receive and remind, 1: only receive
		mUIHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// Any value other than 2 or 1, such as the default 0, hides both marks.
				if (flag == 2) {
					mRecAndRemind.setVisibility(View.VISIBLE);
					mOnlyRec.setVisibility(View.GONE);
				} else if (flag == 1) {
					mRecAndRemind.setVisibility(View.GONE);
					mOnlyRec.setVisibility(View.VISIBLE);
				} else {
					mRecAndRemind.setVisibility(View.GONE);
					mOnlyRec.setVisibility(View.GONE);
				}
				mMsgRecType = flag;
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		setResult(mMsgRecType);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog in case the activity is destroyed while a request is still pending.
		baseDismissProgressDialog();
	}
}
