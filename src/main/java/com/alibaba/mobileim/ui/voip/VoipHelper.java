/*
 * Decides whether VoIP can be offered to a peer and, when that cannot be confirmed, invites the
 * user to send the peer a callback message. sniffingVoipOnline filters on account and contact,
 * then runs a recent-chat query on a background thread and reads its result on the main thread
 * after a fixed 100 ms. A recent contact reports success through IVoipHelper; otherwise a dimmed
 * background popup and an invite popup are shown. The invite's OK button calls
 * sendVoipbackcallMessage, which sends through the registered IChattingReply or opens a P2P chat
 * carrying the message. One shared instance holds the popups and the reply target between calls.
 */
package com.alibaba.mobileim.ui.voip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import java.util.concurrent.atomic.AtomicBoolean;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.MessageFactory;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.ui.chat.ChattingUtil;
import com.alibaba.mobileim.ui.chat.widget.IChattingReply;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

/***
 * VoIP 辅助类 负责 对VOIP 可用性进行检测以及 相关的辅助功能
 */
public class VoipHelper {

	private static final String TAG = "VoipHelper";
	/** 最近通信间隔时间 600s **/
	private static final int RECENT_CHAT_DELTA = 600;
	/** UI 线程等待 检测结果 的时间 100ms **/
	private static final int UI_THREAD_DELAY_TIME = 100;
	
	private static VoipHelper sVoipHelper = null;
	/**主线程Handler **/
	private Handler mMainHandler = null;
	/** 是否最近通信 标志位 **/
	private boolean mIsRecentContact = false;
	private PopupWindow mTranslWindow = null;
	private PopupWindow mInviteWindow = null;
	//发送VOIP邀请消息
	private IChattingReply mIChattingReply = null;
	
	/**
	 * Created on the first call, after which all callers share the popup and reply state.
	 */
	public static VoipHelper getInstance() {
		if (sVoipHelper == null) {
			sVoipHelper = new VoipHelper();
		}
		return sVoipHelper;
	}
	
	public VoipHelper(){
		// Bound to the main looper, so delayed work runs on the UI thread whichever thread first
		// creates the helper.
		mMainHandler = new Handler(Looper.getMainLooper());
	}
	
	/**
	 * Replaces any earlier target; null makes sendVoipbackcallMessage fall back to opening a
	 * conversation.
	 */
	public void setIChattingReply(IChattingReply IChattingReply) {
		WxLog.d(TAG, "setIChattingReply");
		this.mIChattingReply = IChattingReply;
	}
	
	/**
	 * Synchronized because the flag may be written and read from different threads.
	 */
	public synchronized boolean isRecentContact() {
		return mIsRecentContact;
	}

	public synchronized void setIsRecentContact(boolean isRecentContact) {
		this.mIsRecentContact = isRecentContact;
	}

	/**
	 * 关闭 邀请 弹出框
	 * @return
	 */
	public boolean  exitPopupWindow() {
		try {
			// Acts only when both popups exist: it dismisses whichever are showing, drops both and
			// returns true. An IllegalArgumentException from dismiss is swallowed and false is
			// returned with the fields left as they were.
			if(mInviteWindow!= null && mTranslWindow!= null){
				if(mInviteWindow.isShowing()){
					mInviteWindow.dismiss();
				}
				if (mTranslWindow.isShowing()){
					mTranslWindow.dismiss();
				}
				mInviteWindow = null;
				mTranslWindow = null;
				return true;
			}
		} catch (IllegalArgumentException e) {
		}
		return false;
	}

	
	/**
	 * 检测 对方 是否可以使用 VOIP 不是最近联系人时 显示 邀请 弹出框
	 * 
	 * @param context
	 * @param account
	 * @param view
	 *            弹出框 显示 所依附的 View
	 * @param iVoipHelper 回调函数
	 * 
	 */
	public void sniffingVoipOnline(final Activity context, 
			final IWangXinAccount account, final View view, final String peerID, final IVoipHelper iVoipHelper) {
		//对参数的兼容逻辑
		if(account == null){
			// With no account or no contact the check fails. A blocked contact also fails, after a
			// toast. When contact.getOnlineStatus() is 0 it passes at once, without the recent-contact lookup.
			iVoipHelper.onVoipSniffed(false);
			return;
		}else{
			IWxContact contact = account.getContactManager().getContact(peerID);
			if(contact == null){
				iVoipHelper.onVoipSniffed(false);
				return;
			}else if (contact.isBlocked()) {
				NotificationUtils.showToast(R.string.voip_inite_block, context);
				iVoipHelper.onVoipSniffed(false);
				return;
			}else if (contact.getOnlineStatus() == 0) {
				iVoipHelper.onVoipSniffed(true);
				return;
			}
		}
		
		// Reset so that a result from an earlier check is not reused.
		setIsRecentContact(false);
		// Carries the answer from the worker thread to the main-thread runnable.
		final AtomicBoolean recentContact = new AtomicBoolean(false);
		final Thread threadSniffing = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 查询 是否 最近联系人
					recentContact.set(account.getVoipLogic().isChatRecent(
							account.getWXContext(), peerID, RECENT_CHAT_DELTA));
				} catch (Exception e) {
					WxLog.w(TAG, e);
				}
			}
		}, "ThreadSniffing");
		threadSniffing.start();
		// After 100 ms the result is read whether or not the query has finished, and a query still
		// running counts as not recent. For example, a lookup taking 300 ms leads to the invite
		// popup even for a recent peer.
		mMainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				threadSniffing.interrupt();
				WxLog.d(TAG, "interrupt");
				setIsRecentContact(recentContact.get());
				// On the not-recent path iVoipHelper is not called; what happens next is left to
				// the popup's buttons.
				if (!isRecentContact()) {
					// 不是 最近联系人 显示 邀请 弹出框
					exitPopupWindow();
					mTranslWindow = null;
					mInviteWindow = null;
					if(mTranslWindow == null){
						View popupView = View.inflate(context,
								R.layout.common_popup_bg, null);
						mTranslWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);
						// Tapping the dimmed background closes both popups.
						popupView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								exitPopupWindow();
							}
						});
						mTranslWindow.setAnimationStyle(R.style.common_popup_bg_animation);
					}
					if(mInviteWindow == null){
						View popupView = View.inflate(context, R.layout.voip_invitetip, null);
						mInviteWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						mInviteWindow.setAnimationStyle(R.style.messageactivity_menu_animation);
						// 确定
						Button btnOK = (Button) popupView.findViewById(R.id.btnOK);
						btnOK.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								TBS.Adv.ctrlClicked(CT.Button,"发起语言聊天自动发送消息");
								sendVoipbackcallMessage(context,account, peerID);
								exitPopupWindow();
							}
						});
						// 取消
						Button btnCancel = (Button) popupView.findViewById(R.id.btnCancel);
						btnCancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								TBS.Adv.ctrlClicked(CT.Button,"发起语言聊天自动发送消息点取消");
								exitPopupWindow();
							}
						});
					}
					// Neither popup is shown when the activity is finishing.
					if (!context.isFinishing()) {
						mTranslWindow.showAtLocation(view, Gravity.BOTTOM,  0, 0);
						mInviteWindow.showAtLocation(view, Gravity.CENTER,  0, 0);
					}
				} else {
					iVoipHelper.onVoipSniffed(true);
				}
			}
		}, UI_THREAD_DELAY_TIME);
	}
	
	public void sendVoipbackcallMessage(final Context context,IWangXinAccount account,final String peerID){
		// Nothing happens without an account.
		if(account != null){
			final IMessage voipCallbackMsg = MessageFactory.createTextMessage(
					account.getWXContext().getID(),
					peerID,
					context.getResources().getString(R.string.voip_inite_message), 
					context.getResources().getString(R.string.voip_inite_upgrade));
			
			// With a reply target set, the message is sent straight through it. Otherwise a P2P
			// conversation is created, and on success the chat screen opens with CLEAR_TOP and the
			// message passed as "voip_extra_message". Progress and errors from that call are
			// ignored.
			if(mIChattingReply != null){
				mIChattingReply.sendMessage((YWMessage) voipCallbackMsg);
			}else{
				account.getConversationManager().createP2PConversation(peerID,
						new IWxCallback() {
							@Override
							public void onSuccess(Object... result) {
								Intent intent = ChattingUtil.getIntent(context);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("conversationId", peerID);
								intent.putExtra("voip_extra_message", voipCallbackMsg);
								intent.putExtra("conversationType",ConversationType.WxConversationType.P2P.getValue());
								context.startActivity(intent);								
							}
							@Override
							public void onProgress(int progress) {
							}
							@Override
							public void onError(int code, String info) {
							}
						});
			}
		}
	}
	
	/**
	 * 判断是否是 VOIP 好友
	 * @param peerID
	 * @return
	 */
	public boolean isVoipFriend(String peerID) {
		// True only for a non-empty id that is neither a public-account id nor a system-message
		// id; an empty or null id gives false.
		return !TextUtils.isEmpty(peerID)
				&& !AccountUtils.isCnPublicUserId(peerID)
				&& !AccountUtils.isCnSysMsgUserId(peerID);
	}
	
	/**
	 * VOIP 可用性 检测 回调
	 *
	 */
	public interface IVoipHelper{
		/**
		 * 检测返回结果
		 * @param result
		 */
		public void onVoipSniffed(boolean result);
	}
}
