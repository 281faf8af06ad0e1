/*
 * Shows the settings screen for one chat. onCreate loads the account and the contact for the
 * conversation id taken from the Intent, and decides whether the peer is a shop. It then builds
 * either a shop header or a contact header, plus the message-receive row and the clear-history
 * button. A conversation that stays P2P is forwarded to SlidingMenuActivity. The receive flag
 * starts from the contact, is overridden by the peer settings cache, and is replaced by the result
 * code from SetMsgRecTypeActivity. A background profile fetch can switch the type and rebuild the
 * views.
 */
package com.alibaba.mobileim.ui.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.gingko.model.order.ColShop;
import com.alibaba.mobileim.gingko.model.settings.YWPeerSettingsModel;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.ui.contact.FriendProfileActivity;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.YWIMPersonalSettings;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.List;

public class ChatSettingActivity extends BaseActivity {

	/**
	 * 2 and 1 select the two receive labels in updateMsgReceiveType and any other value selects
	 * the third. The flag is sent to SetMsgRecTypeActivity and comes back as its result code.
	 */
	private int mMsgRecFlag;
	private AbstractContact mContact;
	private String mConversationId;
	private YWConversationType mConversationType;
	private IWangXinAccount mAccount;
	private IContactManager mContactManager;
	private TextView mMsgReceiveType;
	private ImageView mShopIcon;
	private TextView mShopName;
	private ImageView mTmallIcon;
	private ImageView mCreateRoomIcon;
	/**
	 * Bound to the main looper so the profile callback can update views whichever thread it
	 * arrives on.
	 */
	private Handler mUIHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set after a successful profile fetch; from then on asyncGetContact still reloads mContact
	 * from the manager but starts no new request.
	 */
	private boolean mIsContactFetched;
	private  ContactHeadLoadHelper mHeadLoader;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_setting);
		
		// init must run before initView, because it fills mContact, mConversationType and
		// mMsgRecFlag, which the view code reads.
		init();
		initView();
	}

	private void init() {
		mAccount = WangXinApi.getInstance().getAccount();
		mHeadLoader = new ContactHeadLoadHelper(this, 1);
		if(mAccount == null){
			finish();
			return;
		}
		mContactManager = mAccount.getContactManager();
		Intent data = getIntent();
		// A missing extra defaults to the P2P value, so an Intent carrying only a conversation id
		// is treated as a person chat until the checks below.
		mConversationType = YWConversationType.valueOf(data.getIntExtra("conversationType",ConversationType.WxConversationType.P2P.getValue()));
		mConversationId = data.getStringExtra("conversationId");
		mContact = mAccount.getContactManager().getContact(mConversationId);
		// An empty avatar path calls asyncGetContact at once, which requests a profile only when
		// the cached one is stale.
		if (TextUtils.isEmpty(mContact.getAvatarPath())) {
			asyncGetContact();
		}

		if (mAccount != null && mAccount.getContactManager() != null) {
			// Only P2P is rechecked. A seller contact is promoted to SHOP, as is a conversation id
			// whose text from index 8 on equals the title of an entry in getColStoreList. The loop
			// stops at the first match.
			if (mConversationType == YWConversationType.P2P) {
				if (mContact.isSeller()) {// 商家
					mConversationType = YWConversationType.SHOP;
				} else {
					List<ColShop> shops = mAccount.getContactManager().getColStoreList();
					if (shops != null && shops.size() > 0) {
						for (ColShop shop : shops) {
							if (mConversationId.substring(8).equals(shop.getTitle())) {
								mConversationType = YWConversationType.SHOP;
								break;
							}
						}
					}
				}
			}
		}
		// Forwards to SlidingMenuActivity by reusing this Intent with only its target class
		// changed, so every extra is carried over.
		if(mConversationType == YWConversationType.P2P){
			data.setClassName(this, "com.alibaba.mobileim.ui.chat.SlidingMenuActivity");
			startActivity(data);
			finish();
		}
		mMsgRecFlag = mContact.getMsgRecFlag();
		// When the peer settings cache has an entry for this contact, its flag replaces the one
		// read from the contact.
		checkMsgRecFlagAgain();
	}

	private void initView() {
		initTitle();
		RelativeLayout shopInfo = (RelativeLayout) findViewById(R.id.shop_info);
		RelativeLayout contactInfo = (RelativeLayout) findViewById(R.id.contact_info);
        // initView can run again from the profile callback, so each branch sets the visibility of
        // both blocks, and click listeners are simply replaced.
        if(mConversationType== YWConversationType.SHOP){
            contactInfo.setVisibility(View.GONE);
            shopInfo.setVisibility(View.VISIBLE);
            shopInfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                	TBS.Adv.ctrlClicked("Page_WangXin_Chat", CT.Button,"Setting_ViewProfile");
					Intent intent = new Intent(ChatSettingActivity.this,FriendProfileActivity.class);
					intent.putExtra("userId", mConversationId);
					intent.putExtra("conversationType", mConversationType.getValue());
					startActivity(intent);
                }
            });
            mShopIcon = (ImageView) findViewById(R.id.shop_icon);
            mShopName = (TextView) findViewById(R.id.shop_name);
            mTmallIcon = (ImageView) findViewById(R.id.tmall_icon);
            updateShopView();
            // Shop pages always try a refresh here, in addition to the avatar check in init.
            asyncGetContact();
        }else{
            shopInfo.setVisibility(View.GONE);
            contactInfo.setVisibility(View.VISIBLE);
            ImageView contactHead = (ImageView) findViewById(R.id.contact_icon);
            mHeadLoader.setHeadView(contactHead, mContact);
        }
		RelativeLayout msgRecSetting = (RelativeLayout) findViewById(R.id.message_setting);
		msgRecSetting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChatSettingActivity.this,SetMsgRecTypeActivity.class);
				intent.putExtra("conversationType", YWConversationType.P2P.getValue());
				intent.putExtra("conversationId", mConversationId);
				intent.putExtra("msgRecType", mMsgRecFlag);
				// Request code 0 is not checked on return; onActivityResult takes the result code
				// as the new flag.
				startActivityForResult(intent, 0);
			}
		});
		TextView msgName = (TextView) msgRecSetting.findViewById(R.id.name);
		msgName.setText(R.string.msg_receive_setting);
		mMsgReceiveType = (TextView) msgRecSetting.findViewById(R.id.description);
		updateMsgReceiveType();
		
		TextView clearMsg = (TextView) findViewById(R.id.clear_msg);
		clearMsg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initClearMsgDialog();
			}
		});
		
	}
	private void initTitle() {
		TextView back = (TextView) findViewById(R.id.title_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.chat_setting);
		
	}


    protected void initClearMsgDialog() {
        String message = getResources().getString(R.string.clear_chatting_msg_confirm);
        AlertDialog.Builder builder = new WxAlertDialog.Builder(this);
        // setCancelable(false) means the back key cannot close the dialog; only its two buttons
        // do.
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	TBS.Adv.ctrlClicked("Page_WangXin_Chat", CT.Button,"Setting_ClearChat");
                        // The conversation is looked up through WXAPI at click time; if none
                        // exists for this id, nothing is deleted and the failure toast is shown.
                        YWConversation conversation = WXAPI.getInstance().getConversationManager().getConversationByConversationId(mConversationId);
                        if (conversation != null) {
                        	conversation.getMessageLoader().deleteAllMessage();
                            NotificationUtils.showToast(getResources().getString(R.string.chatting_msg_cleared), ChatSettingActivity.this);
                        } else {
                            NotificationUtils.showToast(getResources().getString(R.string.chatting_msg_failed), ChatSettingActivity.this);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    private void updateMsgReceiveType() {
		// 2: 接收并提醒, 1: 仅接收
		if(mMsgRecFlag == 2){
			mMsgReceiveType.setText(R.string.receive_and_remind);
		}else if(mMsgRecFlag == 1){
			mMsgReceiveType.setText(R.string.only_receive);
		}else{
			// Every flag other than 2 and 1, including 0 and negatives, ends up here.
			mMsgReceiveType.setText(R.string.not_receive);
		}
		
	}
    
    private void updateShopView(){
		mHeadLoader.setHeadView(mShopIcon, mContact);
		mShopName.setText(mContact.getShopName());
		// Identity 22 is the only value that shows mTmallIcon. Any other value hides it, so a
		// rebuilt view clears an earlier state.
		if(mContact.getUserIdentity() == 22){
			mTmallIcon.setVisibility(View.VISIBLE);
		}else{
			mTmallIcon.setVisibility(View.GONE);
		}
	}
    
	private void checkMsgRecFlagAgain(){
		if(mContact != null){
			// Cache entries are keyed by the contact's lid; with no entry, the flag read from the
			// contact stays.
			YWPeerSettingsModel settingModel = (YWPeerSettingsModel) YWIMPersonalSettings.getInstance().getPeerSettingCache().get(mContact.getLid());
			if(settingModel != null){
				mMsgRecFlag = settingModel.getFlag();
			}
		}
	}
	
	public void asyncGetContact() {
		// Rereads the contact from the manager first, so mContact holds the latest cached copy
		// even when no fetch follows.
		mContact = mContactManager.getContact(mConversationId);
		if(!mIsContactFetched){
			long lastUpdate = mContact.getLastUpdateProfile();
			// Fetches when there is no delivery score or the last profile update is over an hour
			// old: 1000*60*60 = 3,600,000 ms, so an update 3,600,001 ms ago qualifies.
			if(mContact.getDeliveryScore() == null
					|| System.currentTimeMillis() - lastUpdate > 1000 * 60 * 60){
				IWxCallback callback = new IWxCallback() {
	
					@Override
					public void onSuccess(final Object... result) {
						// The result is applied on the main thread. Only a non-null first result
						// replaces mContact, derives SHOP or P2P from isSeller and rebuilds the
						// views. onProgress and onError do nothing, so a failed fetch leaves the
						// screen unchanged.
						mUIHandler.post(new Runnable(){
	
							@Override
							public void run() {
								Contact contact = (Contact) result[0];
								if (contact != null) {
									mContact = contact;
									if (mContact.isSeller()) {
										mConversationType = YWConversationType.SHOP;
									} else {
										mConversationType = YWConversationType.P2P;
									}
									initView();
									mIsContactFetched = true;
								}
							}
						});
					}
	
					@Override
					public void onProgress(int arg0) {
	
					}
	
					@Override
					public void onError(int errCode, String description) {
	
					}
				};
				mContactManager.getUser(mConversationId,callback);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is used directly as the flag; when it equals the current flag, nothing is
		// written or redrawn.
		if(mMsgRecFlag != resultCode){
			mMsgRecFlag = resultCode;
			// Only a concrete Contact stores the new flag; other AbstractContact types get just
			// the label update.
			if (mContact instanceof Contact) {
				((Contact) mContact).setMsgRecFlag(mMsgRecFlag);
			} 
			updateMsgReceiveType();
		}
	}
	
}
