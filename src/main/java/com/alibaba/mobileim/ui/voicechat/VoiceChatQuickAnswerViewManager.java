/*
 * Shows an incoming voice-call banner as an overlay window and answers the caller with custom IM
 * messages. showQuickAnswerView parses the JSON body of a pushed message. For customType 12001 it
 * inflates a full-width banner, adds it through WindowManager and wires its accept and cancel
 * buttons. The static isCreated flag marks a banner as showing, so a second call gets a busy reply
 * instead of a second banner, and hideQuickAnswerView clears the flag. Accepting posts a launch of
 * VoiceChatActivity to the main thread, cancelling sends a rejection, and a 60-second runnable
 * hides an unanswered banner.
 */
package com.alibaba.mobileim.ui.voicechat;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.openim.videochat.R;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceChatQuickAnswerViewManager {
	private static final String TAG = "VoiceChatQuickAnswerViewManager";
	/**
	 * Eagerly built singleton, so every caller of getInstance shares the same window manager,
	 * banner view and handler.
	 */
	private static VoiceChatQuickAnswerViewManager instance = new VoiceChatQuickAnswerViewManager();
	private WindowManager mWindowManager;
	private FrameLayout mFloatLayout;
	/**
	 * Bound to the main looper, so the auto-hide and the activity launch run on the UI thread
	 * whichever thread calls showQuickAnswerView.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Static, so it is shared process-wide. It is set when a 12001 call is taken for display and
	 * cleared by hideQuickAnswerView or by a failed addView.
	 */
	private static boolean isCreated = false;

	private VoiceChatQuickAnswerViewManager() {
	}

	public static VoiceChatQuickAnswerViewManager getInstance() {
		return instance;
	}

	/**
	 * Does nothing for a null or empty body, a missing customType, or any type other than 12001.
	 * Parse errors and any other Throwable inside are logged and swallowed, including the addView
	 * failure rethrown below.
	 */
	public void showQuickAnswerView(final Context context, final YWMessage message, final String userId,final String appkey) {
		YWMessageBody messageBody = message.getMessageBody();
		if (messageBody != null) {
			String content = messageBody.getContent();
			WxLog.d(TAG, "voicechat onPushMessage:" + content);
			if (!TextUtils.isEmpty(content)) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject != null) {
						if (jsonObject.has("customType")) {
							String customType = jsonObject.getString("customType");
							if (!TextUtils.isEmpty(customType)) {
								final YWIMKit mYwKit = (YWIMKit) YWAPI.getIMKitInstance(userId, appkey);

									// customType is parsed as an int, so "12001" matches and a
									// non-numeric value throws NumberFormatException into the
									// outer catch. Missing fields read by optString become empty
									// strings.
									if (Integer.parseInt(customType) == 12001) {//语音呼叫
										final String roomId = jsonObject.optString("roomId");
										final String nick  = jsonObject.optString("nick");  
										final String avatarUrl = jsonObject.optString("avatarUrl");
										final String senderId = jsonObject.optString("senderId");
										
										// Claims the banner slot before any window work. If a
										// banner already holds the slot, the caller only gets a
										// busy reply.
										if (isCreated == false) {
											isCreated = true;
										} else {
											//如果已经在显示了，直接回复忙线状态
											sendBusyMsg(mYwKit,roomId,senderId);
											return;
										}
										
										// Full screen width and 79 dp tall, converted by density:
										// at density 2.0 the height is 158 px, and at 3.0 it is
										// 237 px.
										final float scale = context.getResources().getDisplayMetrics().density;
										int width = context.getResources().getDisplayMetrics().widthPixels;
										WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
										mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
										// From Android O on, app overlays must use
										// TYPE_APPLICATION_OVERLAY, and older releases use
										// TYPE_SYSTEM_ALERT.
										if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
											wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
										} else {
											wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
										}
										wmParams.format = PixelFormat.RGBA_8888;
										wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
										wmParams.gravity = Gravity.LEFT | Gravity.TOP;
										wmParams.x = 0;
										wmParams.y = 0;
										wmParams.width = width;
										wmParams.height = (int) (79 * scale);
										// 实例化悬浮窗布局到悬浮窗布局上
										mFloatLayout =  (FrameLayout) LayoutInflater.from(context).inflate(R.layout.aliwx_voice_chat_quick_answer_layout,null);
										FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
										lp.width = width;
										lp.height = (int) (79 * scale);
										mFloatLayout.setLayoutParams(lp);
										// 添加mFloatLayout
										try {
											mWindowManager.addView(mFloatLayout, wmParams);
										} catch (RuntimeException e) {
											// The banner was not added, so let the next call show one.
											mFloatLayout = null;
											isCreated = false;
											throw e;
										}
										mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),
																		View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
										TextView acceptTV = (TextView)mFloatLayout.findViewById(R.id.voicechat_qa_accept_tv);
										acceptTV.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View v) {
												// Only a senderId longer than eight characters opens
												// the call screen. Otherwise the tap does nothing
												// and the banner stays until cancel or timeout.
												if (senderId != null && senderId.length() > 8) {
													startVoiceChatActivity(mYwKit, senderId, roomId, nick);
												}
											}
										});
										mFloatLayout.findViewById(R.id.voicechat_qa_cancel_tv)
												.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View view) {
														sendVideoChatCancelMsg(mYwKit,roomId,senderId);
														hideQuickAnswerView();
													}
												});
										
										TextView mSendNickTV = (TextView) mFloatLayout.findViewById(R.id.voicechat_qa_send_nick_tv);
										mSendNickTV.setText(nick);
										
										WXNetworkImageView mReceivingHeadIv = (WXNetworkImageView) mFloatLayout.findViewById(R.id.voicechat_qa_head_iv);
										mReceivingHeadIv.setImageViewUrl(avatarUrl);
										
										// Auto-hide after 60 000 ms. hideQuickAnswerView removes
										// this callback, so a banner closed earlier leaves no
										// pending timer.
										mHandler.postDelayed(mHideRunnable, 60*1000);//一分钟内没有响应，将小窗口移除
									}
							}
					   }
					}
				} catch (Throwable e) {
					WxLog.e(TAG, e.getMessage(), e);
				}
			}
		}
	}
	
	
	
	/**
	 * Checks isCreated so that a run after the banner is gone does nothing.
	 */
	private  Runnable mHideRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (isCreated) {
				hideQuickAnswerView();
			}
		}
	};

	/**
	 * Does nothing once isCreated is false. When it is true, the flag is cleared and the timer
	 * cancelled even if there was no view to remove.
	 */
	public void hideQuickAnswerView() {

		WxLog.d(TAG, "removeFloatView");
		try {
			if (isCreated) {
				if (mWindowManager != null  && mFloatLayout != null) {
					mWindowManager.removeView(mFloatLayout);
					mFloatLayout = null;
				}
				isCreated = false;
				mHandler.removeCallbacks(mHideRunnable);
			}
		} catch (Throwable e) {
			WxLog.e("removeFloatView", e.getMessage(), e);
		}
	}
	
	public boolean isShow() {
		return isCreated;
	}
	
	
	/**
	 * Posting to the main handler keeps the view removal and startActivity on the UI thread.
	 * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
	 * context.
	 */
	private void startVoiceChatActivity(final YWIMKit mImkit,final String senderId,final String roomId, final String nick) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				hideQuickAnswerView();
				Intent intent =new Intent();
				intent.setClass(YWChannel.getApplication(),	VoiceChatActivity.class);
				// VoiceChatReceivingFragment reads VideoChatNick and EXTRA_CHANNEL_ID from its
				// host's intent, so these keys must stay in step.
				intent.putExtra("user_context", mImkit.getUserContext());
				intent.putExtra("EXTRA_TARGET_ID",senderId);
				intent.putExtra("EXTRA_CHANNEL_ID", roomId);
				intent.putExtra("VideoChatNick", nick);
				intent.putExtra("EXTRA_OPEN_TYPE",4);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				YWChannel.getApplication().startActivity(intent);
			}
		};
		
		
		mHandler.post(task);
	}
	
	/**
	 * 发送拒绝视频消息
	 * @param roomId
	 * @param senderId
	 */
	private void sendVideoChatCancelMsg(YWIMKit mImKit,String roomId,String senderId) {
		
		// Builds a transparent 12003 message with the roomId that is saved locally. It goes to the
		// conversation with id senderId. Failing that, when senderId has a colon after its first
		// character, it goes to the conversation for the main account id. If no conversation is
		// found, nothing is sent.
		YWCustomMessageBody customMessageBody = new YWCustomMessageBody();
		{
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("customType", "12003");
				jsonObject.put("roomId", roomId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			customMessageBody.setTransparentFlag(1);
			customMessageBody.setContent(jsonObject.toString());
			customMessageBody.setSummary("已拒绝");
		}
		
		YWMessage message = YWMessageChannel.createInternalCustomMessage(customMessageBody);
		message.setNeedSave(true);
		 if (mImKit != null) {
			 IYWConversationService conversationService = mImKit.getConversationService();
			 if (conversationService != null) {
				 YWConversation conversation = conversationService.getConversationByConversationId(senderId);
				 if (conversation != null) {
					 conversation.getMessageSender().sendMessage(message,
							 120L, null);
				 } else {
					 if (senderId != null && senderId.indexOf(":") > 0) {
						 conversation = conversationService.getConversationByConversationId(AccountUtils.getMainAccouintId(senderId));
						 if (conversation != null) {
							 conversation.getMessageSender().sendMessage(message,
									 120L, null);
						 }
					 }
				 }
			 }
		 }
	}
	
	
	/**发送忙线消息
	 * @param mImKit
	 * @param roomId
	 * @param senderId
	 */
	private void sendBusyMsg(YWIMKit mImKit,String roomId,String senderId) {
		//通知对方忙线
		if (mImKit != null) {
			// Same 12003 type and conversation lookup as the rejection, plus a "message" field and
			// the busy summary, without setNeedSave. A null kit sends nothing.
			YWCustomMessageBody customMessageBody = new YWCustomMessageBody();
			{
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("customType", "12003");
					jsonObject.put("roomId", roomId);
					jsonObject.put("message", "线路正忙");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				customMessageBody.setTransparentFlag(1);
				customMessageBody.setContent(jsonObject.toString());
				customMessageBody.setSummary("线路正忙");
			}
			
			YWMessage message = YWMessageChannel.createInternalCustomMessage(customMessageBody);
			IYWConversationService conversationService = mImKit.getConversationService();
			if (conversationService != null) {
				YWConversation conversation = conversationService.getConversationByConversationId(senderId);
				if (conversation != null) {
					conversation.getMessageSender().sendMessage(message,120L, null);
				} else {
					if (senderId != null && senderId.indexOf(":") > 0) {
						conversation = conversationService.getConversationByConversationId(AccountUtils.getMainAccouintId(senderId));
						if (conversation != null) {
							conversation.getMessageSender().sendMessage(message,120L, null);
						}
					}
				}
			}
		}
	}
}
