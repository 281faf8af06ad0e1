/*
 * Adds a detail gesture handler on top of WxChattingActvity and reads the conversation id and type
 * from the launch intent. The handler is enabled only for P2P and SHOP conversations, and it
 * starts a contact-sync animation when the intent asks for one. onTouchEvent passes multi-finger
 * presses to the handler and claims multi-finger moves; everything else falls back to the base
 * class.
 */
package com.alibaba.mobileim.ui.chat;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.WxChattingActvity;

public class MyChattingActivity extends WxChattingActvity {

	private ChattingDetailTouchGesture mHandleGestrue;
	private IWangXinAccount mAccount;
	private String mCvsId;
	private int mCvsType;

	private boolean mIsIntercept = false;
	private Handler handler = new Handler();

	private static final String TAG = "MyChattingActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCvsType = getIntent().getIntExtra("conversationType",
				-1);
		mCvsId = getIntent().getStringExtra("conversationId");
		mAccount = WangXinApi.getInstance().getAccount();
		mHandleGestrue = new ChattingDetailTouchGesture(this, handler, mCvsId);

		if (mCvsType == ConversationType.WxConversationType.P2P.getValue()
				|| mCvsType == ConversationType.WxConversationType.SHOP.getValue()) {
			mHandleGestrue.setDisable(false);
		} else {
			mHandleGestrue.setDisable(true);
		}
		boolean isStartSyncContactAnimation = getIntent().getBooleanExtra(
				"sync_contact_animation", false);
		if (isStartSyncContactAnimation) {
			mHandleGestrue.startSyncContactAnimation(true);
		}
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		if (mHandleGestrue != null) {
			// Masking removes the pointer index, so ACTION_POINTER_DOWN from any finger matches
			// its case.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					if (mIsIntercept) {
						result = true;
					}
					// falls through

				case MotionEvent.ACTION_POINTER_DOWN:
					WxLog.d(TAG, "onTouchEvent ACTION_POINTER_DOWN");
					// An ACTION_DOWN falls into this case, so when more than one pointer is down,
					// the handler's result replaces the result set from mIsIntercept.
					if (event.getPointerCount() > 1) {
						//同时双击屏幕，表示第二指头按下，事件从此View开始触发
						result = mHandleGestrue.OnTouchEvent(event);
					}
					break;

				case MotionEvent.ACTION_MOVE:
					WxLog.d(TAG, "onTouchEvent ACTION_MOVE");
					if (event.getPointerCount() > 1) {
						//同时双击屏幕，第二个指头按下后，第二个指头触发了Move事件，事件从此View开始触发
						result = true;
					}
					break;

				default:
					break;
			}
		}

		// Because of short-circuit evaluation, the base class sees the event only when nothing
		// here claimed it.
		return result || super.onTouchEvent(event);
	}

}
