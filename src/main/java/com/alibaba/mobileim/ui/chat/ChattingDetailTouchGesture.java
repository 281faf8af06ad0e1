/*
 * Drives a multi-finger "swipe up to send" gesture on the chat screen, using touch events that a
 * sliding menu forwards here. A multi-touch down adds an overlay to the menu, starts looping hint
 * animations and places a dot image under each pointer, tracked by pointer id. Moves reposition
 * the dots, and the hint is cancelled once the first pointer travels far enough. When the first
 * pointer lifts more than 100 pixels above where it went down, clearLayout fades the overlay out.
 * If several pointers had moved, it also plays a sound and, after the fade, sends a sync-contact
 * message to the conversation. mIsDisable and mIsClearing block new gestures while the fade runs,
 * and the overlay is removed and the flags reset when it ends.
 */
package com.alibaba.mobileim.ui.chat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.slidingmenu.SlidingMenu;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.MessageFactory;
import com.alibaba.mobileim.gingko.model.message.MessageType;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.message.MessagePresenter;
import com.alibaba.mobileim.ui.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.HashMap;
import java.util.Map;

/**
 * 同步联系人手势
 */
public class ChattingDetailTouchGesture implements SlidingMenu.OnTouchEventListener{
	/* 多指同时触屏分发广播 */
	public static final String MULTI_TOUCH_GESTURE_INTERCEPT = "OnMultiTouchDown";
	private static final String TAG = "ChattingDetailTouchGesture";
	/** 上滑多少个像素清除同步联系人动画布局*/
	private static final int CLEAR_LAYOUT_DISTANCE = 100;
	/** 小黑手的偏移 */
	private final int mOffset = 50;
	/**
	 * Pixels the first pointer must travel on either axis during ACTION_MOVE before the hint
	 * animation is cancelled.
	 */
	private final int mThreshold = 30;
	/** 是否为多指触摸 */
	private boolean mIsMultiPointers;
	/**
	 * True while clearLayout's fade-out runs, so repeated calls report success without starting a
	 * second fade.
	 */
	private boolean mIsClearing = false;
	/**
	 * Maps pointer id to its dot image inside mGestrueLayout. Entries are added only while the
	 * overlay exists, removed on pointer up, and cleared when the layout fades.
	 */
	private Map<Integer, ImageView> mImageViewMap = new HashMap<Integer, ImageView>();
	private RelativeLayout mGestrueLayout;
	private RelativeLayout introduceLayout;
	private Activity mActivity;
	private Handler mHandler;
	private NormalChattingDetailPresenter mPresenter;
	private IWangXinAccount mAccount;
	private SoundPool mSoundPool;
	private int mSoundId;
	/**
	 * Position and id of the pointer at index 0 at the last ACTION_DOWN or OnMultiTouchDown. Both
	 * the send-distance check and the move threshold measure against this point.
	 */
	private PointF mFristTouchPointF = new PointF(0, 0);
	private int mFristTouchPointId = 0;
	/**
	 * Left null by the three-argument constructor; the send methods do not read it.
	 */
	private IChattingActivityCallback mSlidingMenu;
	private String mCvsId;
	/**
	 * When true, both touch callbacks return false and startSyncContactAnimation does nothing. It
	 * is set for the length of the fade and through setDisable.
	 */
	private boolean mIsDisable;
	/**
	 * Posted by startSyncContactAnimation. It shows the two hint images and starts a 1-second fade
	 * and a 1-second 350-pixel upward slide on them, each repeated 1000 times. It is removed from
	 * the handler whenever the hint or the layout is cleared.
	 */
	Runnable mAnimRunnable = new Runnable() {
		
		@Override
		public void run() {
			// The overlay can already have been cleared by the time this posted runnable executes.
			if(mGestrueLayout!= null){
				ImageView fingerView = (ImageView) mGestrueLayout.findViewById(R.id.gesture_finger_imageview);
				ImageView arrowView = (ImageView) mGestrueLayout.findViewById(R.id.gesture_arrow_imageview);
				
				fingerView.setVisibility(View.VISIBLE);
				arrowView.setVisibility(View.VISIBLE);
				
				Animation fingerAnim = new AlphaAnimation(1.0f, 0.1f);
				fingerAnim.setDuration(1000);
				fingerAnim.setRepeatCount(1000);
				
				Animation arrowAnim = new TranslateAnimation(0.0f, 0.0f, 0.0f, -350.0f);
				arrowAnim.setDuration(1000);
				arrowAnim.setRepeatCount(1000);

				fingerView.startAnimation(arrowAnim);
				arrowView.startAnimation(fingerAnim);
			}
		}
	};
	/**
	 * Constructor for the touch gesture. It sets the menu callback, activity, handler and
	 * presenter, and the conversation id and current account that the send path reads.
	 */
	public ChattingDetailTouchGesture(IChattingActivityCallback slidingMenu, Activity activity, Handler handler, NormalChattingDetailPresenter npresenter){
		mSlidingMenu = slidingMenu;
		mActivity = activity;
		mHandler = handler;
		mPresenter = npresenter;
		mAccount = WangXinApi.getInstance().getAccount();
		// With no conversation, mCvsId stays null.
		if (npresenter.getConversation() != null) {
			mCvsId = npresenter.getConversation().getConversationId();
		}
	}
	
	/**
	 * Send-only constructor: it has no menu or presenter, so only the send methods are usable on
	 * this instance.
	 */
	public ChattingDetailTouchGesture(Activity activity, Handler handler, String cvsId){
		mActivity = activity;
		mHandler = handler;
		mCvsId = cvsId;
		mAccount = WangXinApi.getInstance().getAccount();
	}

	
	/**
	 * 启动同步联系人动画
	 */
	public void startSyncContactAnimation(boolean showText) {
		if(mIsDisable){
			return;
		}
		
		// The overlay is inflated once and appended as the menu's last child. clearIntroduceAnim
		// and clearLayout act only while it is still that last child.
		if(mGestrueLayout == null){
			mGestrueLayout = (RelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.gestrue_animation_layout, null);
			mGestrueLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			mSlidingMenu.addMenuView(mGestrueLayout, mSlidingMenu.getMenuChildCount());
		}
		// One-stream sound pool, created and loaded once and reused by clearLayout for the send
		// sound.
		if(mSoundPool == null){
			mSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);  
			mSoundId = mSoundPool.load(mActivity, R.raw.sync_contact_send, 1);
		}
		// Posted rather than run inline, so the animation starts on the handler's thread after the
		// overlay has been added.
		mHandler.post(mAnimRunnable);
	}
	
	@Override
	@TargetApi(8)
    public boolean OnTouchEvent(MotionEvent event){
		boolean isOk = true;
		// Touches are not consumed while the menu is open.
		if(mIsDisable || mSlidingMenu.isMenuShowing()){
			return false;
		}
		final int action = event.getAction();
		// Checked before the switch: the lifted pointer must be the reference pointer and have
		// risen more than 100 px. For example, down at y=600 and up at y=480 gives dis=120, so the
		// layout clears with send and the method returns early.
		if(mFristTouchPointId == event.getPointerId(event.getActionIndex()) && ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP || (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)){
			float currY = event.getY(event.getActionIndex());
			float dis = mFristTouchPointF.y - currY;
			if((int) dis > CLEAR_LAYOUT_DISTANCE){
				clearLayout(true);
				return isOk;
			}
		}
		
		// On ACTION_DOWN the pointer at index 0 becomes the new reference. Known pointers are
		// moved to a 50 px offset and hidden, and unknown ones get new hidden images.
		switch(action & MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_DOWN: 
			{
				WxLog.d(TAG, "jane.doe OnTouchEvent ACTION_DOWN");
				int pointerCount = event.getPointerCount();
				for(int i = 0; i < pointerCount; i++){
					if(i == 0){
						mFristTouchPointId = event.getPointerId(i);
						mFristTouchPointF.set(event.getX(i), event.getY(i));
					}
					ImageView imageView = mImageViewMap.get(event.getPointerId(i));
					if(imageView == null){
						addImageView(event, i, false);
					}else{
						LayoutParams params = (LayoutParams) imageView.getLayoutParams();
						params.leftMargin = (int) event.getX(i) - mOffset;
						params.topMargin = (int) event.getY(i) - mOffset;
						imageView.setVisibility(View.GONE);
						imageView.requestLayout();
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			{
				WxLog.d(TAG, "jane.doe OnTouchEvent ACTION_MOVE");
				int pointerCount = event.getPointerCount();
				// The multi-pointer flag is set only here and stays set until the fade ends, which
				// decides whether a send happens.
				if(pointerCount > 1){
					mIsMultiPointers = true;
				}
				boolean isMove = false;
				for(int i = 0; i < pointerCount; i++){
					if(event.getPointerId(i) == mFristTouchPointId){
						float xDis = Math.abs(mFristTouchPointF.x - event.getX(i));
						float yDis = Math.abs(mFristTouchPointF.y - event.getY(i));
						// With a threshold of 30, going from (100,400) to (100,360) gives yDis=40,
						// which marks a move.
						if(mThreshold < yDis || mThreshold < xDis){
							isMove = true;
						}
					}
					ImageView imageView = mImageViewMap.get(event.getPointerId(i));
					if(imageView == null){
						addImageView(event, i, true);
					}else{
						LayoutParams params = (LayoutParams) imageView.getLayoutParams();
						params.leftMargin = (int) event.getX(i) - mOffset;
						params.topMargin = (int) event.getY(i) - mOffset;
						imageView.setVisibility(View.VISIBLE);
						imageView.requestLayout();
					}
				}
				
				// The hint is also cancelled when the reference pointer has no image, for example
				// when no overlay existed at add time.
				if(isMove || !mImageViewMap.containsKey(mFristTouchPointId)){
					clearIntroduceAnim();
				}
			}
			break;
		case MotionEvent.ACTION_UP: 
			{
				WxLog.d(TAG, "jane.doe OnTouchEvent ACTION_UP");
				// The last pointer lifted without reaching the send distance: every image is
				// removed and the layout fades out without sending.
				int pointerCount = event.getPointerCount();
				for(int i = 0; i < pointerCount; i++){
					removeImageView(event, event.getPointerId(i));
				}
				clearLayout(false);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			{
				WxLog.d(TAG, "jane.doe OnTouchEvent ACTION_POINTER_DOWN");
				int index = event.getActionIndex();
				int pointerID = event.getPointerId(index);
				// A new image is created only for a pointer id that has none yet.
				if(!mImageViewMap.containsKey(pointerID)){
					addImageView(event, event.getActionIndex(), true);
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			{
				WxLog.d(TAG, "jane.doe OnTouchEvent ACTION_POINTER_UP");
				int index = event.getActionIndex();
				int pointerID = event.getPointerId(index);
				if(mImageViewMap.containsKey(pointerID)){
					removeImageView(event, pointerID);
				}
			}
			break;
		}
		return isOk;
	}
	
	/**
	 * 取消引导动画
	 */
	private void clearIntroduceAnim(){
		// Does nothing unless the overlay exists and is the menu's last child, compared by view
		// id.
		if(mGestrueLayout == null || mSlidingMenu.getChildAtMenu(mSlidingMenu.getMenuChildCount() - 1).getId() != mGestrueLayout.getId()){
			return;
		}
		ImageView fingerView = (ImageView) mGestrueLayout.findViewById(R.id.gesture_finger_imageview);
		// A hidden finger view means the hint was already cancelled, so this return keeps the fade
		// below from restarting.
		if(fingerView.getVisibility() == View.GONE){
			return;
		}
		ImageView arrowView = (ImageView) mGestrueLayout.findViewById(R.id.gesture_arrow_imageview);
		
		fingerView.clearAnimation();
		fingerView.setVisibility(View.GONE);
		arrowView.clearAnimation();
		arrowView.setVisibility(View.GONE);
		
		mHandler.removeCallbacks(mAnimRunnable);
		
		final ImageView pcImageView = (ImageView) mGestrueLayout.findViewById(R.id.gesture_pc_imageview);
		pcImageView.clearAnimation();
		// The image with id gesture_pc_imageview fades out over one second and becomes GONE when
		// the fade ends.
		Animation pcAnim = new AlphaAnimation(1.0f, 0.0f);
		pcAnim.setDuration(1000);
		pcAnim.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				pcImageView.setVisibility(View.GONE);
			}
		});
		pcImageView.startAnimation(pcAnim);
	}
	
	/**
	 * Detaches the pointer's image from the overlay, if the overlay still exists, and drops it
	 * from the map. Unknown ids are ignored.
	 */
	private void removeImageView(MotionEvent event, int pointerId){
		ImageView imageView = mImageViewMap.get(pointerId);
		if(imageView != null){
			if(mGestrueLayout != null){
				mGestrueLayout.removeView(imageView);
			}
			mImageViewMap.remove(pointerId);
		}
	}
	
	/**
	 * Entry point for a multi-finger press. It logs the click, makes sure the overlay and hint are
	 * running, takes pointer 0 as the reference and adds a hidden image for each pointer. It then
	 * broadcasts MULTI_TOUCH_GESTURE_INTERCEPT through the local broadcast manager and reports the
	 * event as handled.
	 */
	@Override
	public boolean OnMultiTouchDown(MotionEvent event){
		WxLog.d(TAG, "jane.doe OnTouchEvent OnMultiTouchDown");
		if(mIsDisable){
			return false;
		}
		
		TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "MultiScreenTouchSendMessage");
		
		boolean isOk = false;
		startSyncContactAnimation(false);
		int pointerCount = event.getPointerCount();
		for(int i = 0; i < pointerCount; i++){
			if(i == 0){
				mFristTouchPointId = event.getPointerId(i);
				mFristTouchPointF.set(event.getX(i), event.getY(i));
			}
			addImageView(event, i, false);
		}

		//发送多点触摸屏广播
		Intent intent = new Intent(MULTI_TOUCH_GESTURE_INTERCEPT);
		LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(intent);
		isOk = true;
		return isOk;
	}
	
	/**
	 * The first placement uses a 150 px offset, while later updates use mOffset (50). A pointer at
	 * (300,500) gives margins 150 and 350. The view is kept in the map only when the overlay
	 * exists; otherwise it is dropped.
	 */
	private void addImageView(MotionEvent event, int i, boolean isShowing){
		LayoutParams paramsFinger = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);  
		paramsFinger.leftMargin = (int) event.getX(i) - 150;
		paramsFinger.topMargin = (int) event.getY(i) - 150;
		ImageView imageView = new ImageView(mActivity);
		imageView.setLayoutParams(paramsFinger);
		imageView.setImageResource(R.drawable.gestrue_animation_finger_point);
		if(isShowing){
			imageView.setVisibility(View.VISIBLE);
			imageView.requestLayout();
		}else{
			imageView.setVisibility(View.GONE);
		}
		if(mGestrueLayout != null){
			// Index childCount-1 inserts the image before the overlay's current last child.
			mGestrueLayout.addView(imageView, mGestrueLayout.getChildCount() - 1, paramsFinger);
			mImageViewMap.put(event.getPointerId(i), imageView);
		}
	}
	
	/**
	 * 清除触屏同步联系人动画
	 */
	public boolean clearLayout(final boolean isSend){
		// Same last-child guard as clearIntroduceAnim. It returns false when there is no overlay
		// to clear.
		if(mGestrueLayout == null || mSlidingMenu.getChildAtMenu(mSlidingMenu.getMenuChildCount() - 1).getId() != mGestrueLayout.getId()){
			return false;
		}
		boolean isOk = false;
		// A fade is already in progress, so this reports success without starting another.
		if(mIsClearing){
			isOk = true;
		}else{
			// The sound plays only for a send after a multi-pointer move, and only once the pool
			// exists.
			if(isSend && mIsMultiPointers && mSoundPool != null){
				mSoundPool.play(mSoundId, 0.99f, 0.99f, 0, 0, 1);
			}
			mIsClearing = true;
			// Disabling here makes both touch callbacks return false until the fade-end listener
			// re-enables them.
			mIsDisable = true;
			Animation anim = new AlphaAnimation(1.0f, 0.0f);
			anim.setDuration(700);
			anim.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// The message goes out only after the fade finishes. The overlay is then
					// hidden, removed from the menu and nulled, the flags are reset and menu
					// interception is turned off.
					if(isSend && mIsMultiPointers){
						TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "MultiScreenTouchSendMessagedone");
						sendSyncContactMessage();
					}
					if(mGestrueLayout != null){
						mGestrueLayout.setVisibility(View.GONE);
						mHandler.removeCallbacks(mAnimRunnable);
						mIsClearing = false;
						mIsDisable = false;
						mIsMultiPointers = false;
						mSlidingMenu.setMenuIntercept(false);
						mSlidingMenu.removeMenuView(mGestrueLayout);
						mGestrueLayout = null;
					}
				}
			});
			ImageView fingerView = (ImageView) mGestrueLayout.findViewById(R.id.gesture_finger_imageview);
			ImageView arrowView = (ImageView) mGestrueLayout.findViewById(R.id.gesture_arrow_imageview);		
			fingerView.clearAnimation();
			fingerView.setVisibility(View.GONE);
			arrowView.clearAnimation();
			arrowView.setVisibility(View.GONE);
			// Images are only hidden here; they leave the screen when the whole overlay is removed
			// at the end of the fade.
			for (Map.Entry<Integer, ImageView> imagEntry : mImageViewMap.entrySet()) {  
				ImageView imageView = imagEntry.getValue();
				imageView.setVisibility(View.GONE);
			}
			mImageViewMap.clear();
			mHandler.removeCallbacks(mAnimRunnable);
			mImageViewMap.clear();
			mGestrueLayout.startAnimation(anim);
			isOk = true;
		}
		
		return isOk;
	}
	
	/**
	 * Returns true only if an introduction mask was present and removed.
	 */
	public boolean clearIntroduceMask(){
		boolean isOk = false;
		if(introduceLayout != null){
			mSlidingMenu.removeMenuView(introduceLayout);
			introduceLayout = null;
			isOk = true;
		}
		return isOk;
	}
	
	public void startIntroduceMask(){
		// The preference flag is set before inflating, so the mask appears only while the flag is
		// still unset. A click removes it.
		if(!PrefsTools.getBooleanPrefs(mActivity, "is_introduce_sync_contact_mask")){
			PrefsTools.setBooleanPrefs(mActivity, "is_introduce_sync_contact_mask", true);
			introduceLayout = (RelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.sync_contact_introduce_mask, null);
			introduceLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			mSlidingMenu.addMenuView(introduceLayout, mSlidingMenu.getMenuChildCount());
			introduceLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The removal is posted to the handler instead of being done inside the click
					// callback.
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							mSlidingMenu.removeMenuView(introduceLayout);
							introduceLayout = null;
						}
					});
				}
			});
		}
	}
	
	public void setDisable(boolean isDisable){
		mIsDisable = isDisable;
	}
	
	/**
	 * 发送同步联系人消息
	 */
	public void sendSyncContactMessage() {
		// Shows the network-error toast after 5000 ms unless onSuccess cancels it first; onError
		// leaves it scheduled.
		final Runnable netNotFastRunnable = new Runnable() {
			
			@Override
			public void run() {
				TBS.Ext.commitEvent(24225, "MultiScreenTouchSendMessageNetError");
				NotificationUtils.showToast(R.string.chat_sync_contact_msg_no_net, mActivity);
			}
		};
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				NotificationUtils.showToast(R.string.chat_sync_contact_msg_tip, mActivity);
			}
		});
		sendSyncContactMessage(new IWxCallback() {
			
			@Override
			public void onSuccess(Object... arg0) {
				mHandler.removeCallbacks(netNotFastRunnable);
			}
			
			@Override
			public void onProgress(int progress) {
				
			}
			
			@Override
			public void onError(int code, String info) {
				
			}
		});
		mHandler.postDelayed(netNotFastRunnable, 5000);
	}
	
    public void sendSyncContactMessage(IWxCallback callback) {
		// An empty text message is created, and it is sent only if the factory returns a Message.
		IMessage msg = MessageFactory.createTextMessage("");
		if (msg instanceof Message) {
			initMessage(msg);
			String cvsId = mCvsId;
			new MessagePresenter().sendSyncContactMessage(mAccount.getWXContext(), cvsId, msg, callback);	
		}
	}
    
	/**
	 * Fills the sender id, and the sender name from the contact's show name or else the short user
	 * id. It also sets the conversation, a download state of success and a send state of sending.
	 */
	protected void initMessage(IMessage message){
		if(message instanceof Message){
			Message msg = (Message) message;
			msg.setAuthorId(mAccount.getLid());
			IContact user = mAccount.getContactManager().getContact(mAccount.getLid());
			if(user!=null){
				msg.setAuthorName(user.getShowName());			
			}else {
				msg.setAuthorName(AccountUtils.getShortUserID(mAccount.getLid()));
			}
			
			// Server time is in milliseconds and the message time in seconds; for example, 5000 ms
			// becomes 5. The time is filled only when it is still unset (zero or less).
			if (msg.getTime() <= 0){
			    msg.setTime(mAccount.getWXContext().getServerTime() / 1000);
			}
			msg.setConversationId(mCvsId);
			msg.setHasDownload(MessageType.DownloadState.success);
			msg.setHasSend(MessageType.SendState.sending);
		}
	}
}
