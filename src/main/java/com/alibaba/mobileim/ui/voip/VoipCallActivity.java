/*
 * Outgoing-call screen: onCreate registers itself as VoipManager's base and call listener, binds
 * the views, then resolves the call cell and checks login, context and contact before startCall
 * runs. startCall fetches the VoIP account and a session for the peer, and it asks VoipManager to
 * place the call only when the account reports state 2. VoipManager callbacks then drive the UI
 * through connecting, established, media start, message and network-stat updates. Reject,
 * disconnect, error and hangup all end in voipFinish, which deletes the session and finishes the
 * activity.
 */
package com.alibaba.mobileim.ui.voip;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.model.contact.WxContact;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.utility.imageload.ImageLoader;
import com.alibaba.mobileim.ui.voip.service.IIVoipAccount;
import com.alibaba.mobileim.ui.voip.service.IIVoipSession;
import com.alibaba.mobileim.ui.voip.service.VoipParamExt;
import com.alibaba.mobileim.ui.voip.service.VoipStatistic;
import com.alibaba.mobileim.ui.voip.util.VoipConfig;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

/**
 * VOIP呼叫Activity 该页面仅仅指<font style="color:red">呼叫</font>时所用页面
 * 
 * 界面功能有用户信息<font style="color:red">(用户头像)</font> 呼叫信息<font style="color:red">
 * (拨打状态-呼叫中...,已建立联系h:m:s)</font> 功能按键<font style="color:red">
 * (挂断等)</font>
 * 
 */
public class VoipCallActivity extends VoipBaseActivity implements
		View.OnClickListener, VoipManager.VoipBaseLisnter, VoipManager.VoipCallLisnter {
	
	private static final String TAG = "VoipCallActivity";
	/** 当前账号的 Wxcontext 对象 **/
	private EgoAccount wxContext;
	/** VOIP 服务接口 **/
	private IIVoipAccount mVoipAccount = null;
	/** 呼叫 完成后底部按钮 **/
	private ViewGroup mBottomLayout;
	/** 网络状态 显示Text **/
	private TextView mVoipNotifyText;
	/** voip 记录 **/
	private IIVoipSession mVoipSession = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Page tracking runs only when IMChannel.DEBUG is false.
		if(!IMChannel.DEBUG){
			setNeedTBS(true);
			createPage("WangXin_VoiceCall");
		}
		setContentView(R.layout.voip_call);
		// Listeners are registered before init, so callbacks raised once startCall runs reach this
		// screen.
		VoipManager.getInstance().setVoipBaseLisnter(this);
		VoipManager.getInstance().setVoipCallLisnter(this);
		// initBase must come first because init uses mUserLayout and mUseView.
		initBase();
		init();
	}

	private void init() {
		mHangupBtn = (ViewGroup) findViewById(R.id.voip_call_hangup);
		// 挂断 监听
		mHangupBtn.setOnClickListener(this);

		mBottomLayout = (ViewGroup) findViewById(R.id.voip_call_bottom_layout);
		// 网络状态 显示Text
		mVoipNotifyText = (TextView) findViewById(R.id.voip_notify_text);
		// 根据 配置 隐藏 网络状态 显示Text
		if(!IMChannel.DEBUG || !VoipConfig.getInstance().isVoipNotify()){
			mVoipNotifyText.setVisibility(View.GONE);
		}
		WxLog.i(TAG, "getParcelableExtra voipcell");
		// A cell from the intent is read first, then any cell held by VoipManager overrides it, so
		// reopening from the notification during a live call shows that call.
		if(getIntent().getParcelableExtra("call_info") != null
				&& getIntent().getParcelableExtra("call_info") instanceof VoipCell){
			mVoipCell = (VoipCell) getIntent().getParcelableExtra("call_info");
		}
		if (VoipManager.getInstance().getVoipcell() != null) {
			mVoipCell = VoipManager.getInstance().getVoipcell();
		}
		// 登陆状态检查逻辑
		IWangXinAccount account = WangXinApi.getInstance().getAccount();
		// Each failed check ends the screen through voipFinish, which simply finishes here because
		// mVoipSession is still null.
		if(account == null){
			// 未登录 finish
			voipFinish();
		}else if(mVoipCell == null){
			// 没有呼叫信息 finish 
			voipFinish();
		}else {
			wxContext = account.getWXContext();
			if (wxContext == null) {
				// 没有 Wxcontext finish
				voipFinish();
			} else {
				
				String uid = mVoipCell.getUserName();
				String icon = mVoipCell.getUserAvatar();
				AbstractContact user = account.getContactManager().getContact(mVoipCell.getUserId());
				if(user == null){
					voipFinish();
				}else {
					// A non-empty avatar from the cell replaces the contact's icon URL, but only
					// for WxContact instances.
					if (user instanceof WxContact) {
						if(!TextUtils.isEmpty(icon)){
							((WxContact)user).setIconUrl(icon);
						}
					}
					
					mUserLayout.connecting();
					mUserLayout.initCall(user, uid, new ImageLoader(wxContext), 
							mVoipCell.getStartTime());
					
					// Initial control state: silence stays off until the call is established, and
					// the other controls are on.
					mUseView.setSilentEnable(false);
					mUseView.setSpeakerEnable(true);
					mUseView.setBackEnable(true);
					mHangupBtn.setEnabled(true);
					startCall(mVoipCell);
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 呼叫 VOIP 拨打一个通话
	 */
	public void startCall(VoipCell cell) {
		try {
			WxLog.i(TAG, "getVoipAccout");
			mVoipAccount = VoipManager.getInstance().getVoipAccout(wxContext);
			if(mVoipAccount == null){
				// finish
				voipFinish();
			}else{
				WxLog.i(TAG, "getSessionByPeerID");
				// The cell's user id is converted once, and the converted id is used both for the
				// session lookup and for setPeerID.
				String peerId = AccountUtils.hupanIdToTbId(cell.getUserId());
				mVoipSession = mVoipAccount.getSessionByPeerID(peerId,true);
				if(mVoipSession == null){
					// finish
					voipFinish();
				}else{
					// A session already in state 7 shows the leave-message view, and one in state
					// 5 is treated as established and enables silence, so a reopened screen picks
					// up an existing session's state.
					if(mVoipSession.getVoipState()==7){
						mUserLayout.leaveMessage();
					}
					if(mVoipSession.getVoipState()==5){
						mIsEstablished = true;
						mUseView.setSilentEnable(true);
						if(VoipManager.getInstance().getVoipStatistic() != null){
							VoipStatistic statistic = VoipManager.getInstance().getVoipStatistic();
							if(statistic.getAverageJitterMs() < 200){
								//通话已经正常
							}
						}
					}
					// The call is placed only when the account reports state 2; otherwise the
					// screen shows the existing session without dialling again.
					if(mVoipAccount.getVoipState() == 2){
						mVoipSession.setPeerID(peerId, 1, cell.getUserName());
						mVoipSession.setVoipType(0);
						// 设置 mode 默认情况下 mode = 0
						mVoipAccount.setReserved(0);
						WxLog.i(TAG, "start call");
						VoipManager.getInstance().call(wxContext,mVoipAccount,mVoipSession,mVoipCell);
					}
				}
			}
		} catch (RemoteException e) {
			WxLog.w(TAG, e);
			voipFinish();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WxLog.i(TAG, "destroy");
		// Listeners are cleared here as well as in voipFinish, so a screen closed by other means
		// does not stay registered.
		clearVoipLisnter();
		AudioFocus.getInstance().unFocus();
	}
	/**
	 * 清空VOIP监听
	 */
	private void clearVoipLisnter(){
		WxLog.i(TAG, "clearVoipLisnter");
		// A listener is cleared only if it is still this instance, so a newer call screen that
		// registered itself is left in place.
		if(VoipManager.getInstance().getVoipBaseLisnter() == this){
			VoipManager.getInstance().setVoipBaseLisnter(null);
		}
		if(VoipManager.getInstance().getVoipCallLisnter() == this){
			VoipManager.getInstance().setVoipCallLisnter(null);
		}
	}
	/**
	 * 结束 VOIP 界面
	 */
	private void voipFinish(){
		// Ring and notification are cleared on every exit path, with or without a session.
		VoipManager.getInstance().clearRingAndNotification();
		if(mVoipSession == null){
			finish();
		}else{
			super.voipBaseFinish();
			mBottomLayout.setVisibility(View.GONE);
			clearVoipLisnter();
			WxLog.i(TAG, "voipFinish");
			try {
				// If deleting the session throws, the activity still finishes but skips the fade
				// transition.
				VoipManager.getInstance().deleteSession(mVoipSession.getCallID());
				mVoipSession = null;
			} catch (Exception e) {
				finish();
				return;
			}
			finish();
			overridePendingTransition(R.anim.alpha_fade_in, R.anim.alpha_fade_out);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.voip_call_hangup:
			WxLog.i(TAG, "voip call huangup");
			TBS.Adv.ctrlClicked("WangXin_VoiceCall", CT.Button,"CallerHangup");
			if(wxContext != null){
				// Hangup is sent to VoipManager only when a context and a session exist, but the
				// screen closes either way.
				if(mVoipSession != null){// 主动挂断Voip
					VoipManager.getInstance().hungup(wxContext.getID(), mVoipAccount, mVoipSession);
				}
			}
			voipFinish();
			break;

		default:
			break;
		}
	}

	/****************************************************************************/
	
	@Override
	public void onConnecting(String peerId, int callid) {
		WxLog.i(TAG, "onConnecting");
		// The call id is handed to the use view.
		mUseView.setCallID(callid);
	}

	@Override
	public void onReject(String peerId) {
		WxLog.i(TAG, "onReject");
		voipFinish();
	}

	@Override
	public void onEstablished(String peerId) {
		WxLog.i(TAG, "onEstablished");
		// 通话已经建立
		mUseView.setSilentEnable(true);
		mUserLayout.startSpeaking();
		mIsEstablished = true;
	}
	
	@Override
	public void onDisconnect(String peerId) {
		WxLog.i(TAG, "onDisconnect");
		voipFinish();
	}

	/**
	 * Error处理
	 */
	@Override
	public void onError(int errorCode,String errorMsg) {
		// Every error ends the screen; codes -5, -2 and -7 first show their own toast, and other
		// codes close without one.
		switch (errorCode) {
		case -5 :
			NotificationUtils.showToast(R.string.voip_off_network, this);
			break;
		case -2:
			NotificationUtils.showToast(R.string.voip_call_error_exspe, this);
			break;
		case -7 :
			NotificationUtils.showToast(R.string.voip_call_error_nocomingpkt, this);
			break;
		default:
			break;
		}
		voipFinish();
	}

	@Override
	public void onMediaStarted(String peerId) {
		WxLog.i(TAG, "onMediaStarted");
		// Media start re-enables the controls but turns silence off.
		buttonEnable(true);
		mUseView.setSilentEnable(false);
	}

	@Override
	public void onMessageRecording() {
		WxLog.i(TAG, "onMessageRecording");
		mUserLayout.leaveMessage();
	}

	@Override
	public void onMessagePrepare() {
		WxLog.i(TAG, "onMessagePrepare");
		mUserLayout.prepareMessage();
	}
	
	/**
	 * 显示 VOIP 网络状态
	 */
	@Override
	public void onVoipNetstate(final VoipStatistic voipStatistic) {
		// The update is posted to the main handler so the text view changes on the UI thread. The
		// text is a fresh VoipParamExt's string followed by the statistic's string.
		mHandler.post(new Runnable() {			
			@Override
			public void run() {
				try {
					if(mVoipSession != null && mVoipSession.getVoipState() == 5){
						voipStatistic.getAverageJitterMs();
					}
					
				} catch (RemoteException e) {
					WxLog.w(TAG, e);
				}
				VoipParamExt voipParamExt = new VoipParamExt();
				mVoipNotifyText.setText(voipParamExt.toString()+voipStatistic.toString());
			}
		});
	}

}
