/*
 * A floating chat head view that can be pressed, dragged by rewriting its layout margins, and
 * flung toward a close point. A press shrinks the content through padding. Once the finger moves
 * past the touch slop, touch interception takes the gesture away from the inner tap view, and this
 * view moves itself and reports start, move and end to each registered ChatHeadsListener. A fling
 * whose direction lies within the degree slop of the close point runs CloseAnimation, which slides
 * the view there, sends synthetic move events and finishes with a synthetic up that ends the drag.
 * A local multi-touch broadcast also ends any drag.
 */
package com.alibaba.mobileim.ui.chathead.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewConfigurationCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.ui.chathead.SonyDeviceUtils;

import java.util.HashSet;
import java.util.Set;

public class ChatHeadFrameLayout extends FrameLayout implements GestureDetector.OnGestureListener,
		ChatHeadCloseTargetView.CloseTargetListener {


	/**
	 * Receives drag notifications: eventAction is ACTION_DOWN when a drag starts, ACTION_MOVE for
	 * each position change (including the synthetic steps of the close animation), and ACTION_UP
	 * when it ends; the event is null when the multi-touch broadcast ends the drag.
	 */
	public static interface ChatHeadsListener {
		void onChatHeadsTouchEvent(ChatHeadFrameLayout chatHead, MotionEvent event, int eventAction);
	}

	/**
	 * Padding in pixels applied on every side while pressed, which shrinks the content; isScale
	 * detects it through the left padding.
	 */
	protected int mActionDownOffset = 10;
	/**
	 * Position and raw screen touch point captured at press; each new position is this start
	 * position plus the raw finger delta, so the view keeps the same offset under the finger.
	 */
	protected float mInitialX;
	protected float mInitialY;
	protected float mInitialTouchX;
	protected float mInitialTouchY;
	protected OnHeadClickListener mOnClickListener;
	protected GestureDetector mGestureDetector;
	protected boolean mIsBeingDragged = false;
	protected int mTouchSlop = 5;
	/**
	 * Position at press, compared with the current position in determineDrag to test the slop.
	 */
	protected int mInitialOffsetX;
	protected int mInitialOffsetY;
	protected boolean mIsDisableDrag = false;
	// 监听是否进入删除区
	protected boolean mIsInCloseArea = false;
	/**
	 * Listeners notified of drag events; being a set, adding the same listener twice has no
	 * effect.
	 */
	protected Set<ChatHeadsListener> listenerSet = new HashSet<ChatHeadsListener>();
	/**
	 * Chooses which LayoutParams class the margins are read and written through; set from
	 * SonyDeviceUtils in init.
	 */
	protected boolean mIsRelativeLayoutParent = false;
	/**
	 * Target of a fling toward closing, in the same margin coordinates as the view's position;
	 * while null, onFling does nothing.
	 */
	protected Point mClosePoint;
	/**
	 * Margins the view had before its latest move, used as the origin of both direction vectors in
	 * onFling.
	 */
	protected Point mLastMovePoint =new Point(0,0);
	// 判定甩向关闭点时允许的角度偏差
	protected double mOffsetDegreesSlop;

	protected TextView mHeadLeftTextView;
	protected TextView mHeadRightTextView;
	protected ImageView mHeadImageView;
	protected ImageView mHeadImageChoiceMaskView;
	protected View mHeadRightLayout;
	protected View mTouchView;

	private String mUserId;

	private int mHeadlayoutParamsMargin;
	private int mHeadlayoutParamsBottomMargin;
	private int mNormalMargin;
	private int mNormalBottomMargin;

	/**
	 * 处理 左右多点触摸动作
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// A multi-touch down ends any drag with a null event and restores the padding.
			if("OnMultiTouchDown".equals(intent.getAction()))//收到多点触摸动作
			{
				endDrag(null);
				ChatHeadFrameLayout.this.endScaleZoom();
			}
		}
	};

	public ChatHeadFrameLayout(Context context) {
		super(context);
		init(context);
	}

	public ChatHeadFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ChatHeadFrameLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Returns true only while a drag is active and dragging is not disabled, so plain taps reach
	 * mTouchView's click listener while drags are handled by onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		boolean isIntercept = true;
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mInitialX = getLeft();
			mInitialY = getTop();
			mInitialTouchX = event.getRawX();
			mInitialTouchY = event.getRawY();

			// Right after the touch point is recorded the raw delta is zero, so these equal the
			// current left and top, e.g. left 120 gives mInitialOffsetX 120.
			mInitialOffsetX = (int) (mInitialX + (event.getRawX() - mInitialTouchX));
			mInitialOffsetY = (int) (mInitialY + (event.getRawY() - mInitialTouchY));
			mLastMovePoint.x = mInitialOffsetX;
			mLastMovePoint.y = mInitialOffsetY;

			startScaleZoom();
			break;
		case MotionEvent.ACTION_MOVE:
			determineDrag(event);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			endDrag(event);
			this.endScaleZoom();
			// Up or cancel always ends the drag, resets the padding and never intercepts the final
			// event.
			return false;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			break;
		}
		// 如果开始移动,就拦截所有touch事件
		 if (mIsBeingDragged && !mIsDisableDrag) {
			isIntercept = true;
		} else {
			isIntercept = false;
		}

		return isIntercept;
	}
	
	protected void endScaleZoom() {
		this.setPadding(0, 0, 0, 0);
	}
	
	protected void startScaleZoom() {
		 this.setPadding(mActionDownOffset, mActionDownOffset, mActionDownOffset, mActionDownOffset);
	}
	
	/**
	 * True while pressed, because startScaleZoom sets a positive padding and endScaleZoom resets
	 * it to zero.
	 */
	protected boolean isScale() {
		return this.getPaddingLeft() > 0;
	}

	@Override
	public void setIsInCloseArea(boolean isInCloseArea) {
		this.mIsInCloseArea = isInCloseArea;
	}

	public boolean isInCloseArea() {
		return this.mIsInCloseArea;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mIsBeingDragged) {

			// The gesture detector sees each event first so onFling can start the close animation;
			// when it reports the fling as consumed, the move logic below is skipped for that
			// event.
			if (mGestureDetector.onTouchEvent(event)) {
				return true;
			}
			int x, y;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mInitialX = getLeft();
				mInitialY = getTop();
				mInitialTouchX = event.getRawX();
				mInitialTouchY = event.getRawY();

				determineDrag(event);
				break;
			case MotionEvent.ACTION_MOVE:
				if (mIsBeingDragged) {
					// Example: the view started at left 100, the finger went down at raw x 300 and
					// is now at 340, giving x 140.
					x = (int) (mInitialX + (event.getRawX() - mInitialTouchX));
					y = (int) (mInitialY + (event.getRawY() - mInitialTouchY));
					if (this.mIsRelativeLayoutParent) {
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
						// The previous margins are saved before the new ones are set, so
						// mLastMovePoint trails the current position by one move.
						mLastMovePoint.x = lp.leftMargin;
						mLastMovePoint.y = lp.topMargin;
						lp.setMargins(x, y, 0, 0);
						setLayoutParams(lp);
					} else {
						FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
						mLastMovePoint.x = lp.leftMargin;
						mLastMovePoint.y = lp.topMargin;
						lp.setMargins(x, y, 0, 0);
						setLayoutParams(lp);
					}
					
					for (ChatHeadsListener listener : listenerSet) {
						listener.onChatHeadsTouchEvent(this, event,
								MotionEvent.ACTION_MOVE);
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				endDrag(event);
				endScaleZoom();
				break;
			}
			// Every event is consumed while dragging; otherwise default handling applies.
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}

	// 添加事件监听
	public void addListener(ChatHeadsListener listener) {
		if (listener != null) {
			listenerSet.add(listener);
		}
	}

	public void removeListener(ChatHeadsListener listener) {
		listenerSet.remove(listener);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Pairs with the registration in onAttachedToWindow, so the receiver stays registered only
		// while the view is attached.
		LocalBroadcastManager.getInstance(IMChannel.getApplication()).unregisterReceiver(mReceiver);
		super.onDetachedFromWindow();
	}

	protected void init(Context context) {
		mTouchSlop = ViewConfigurationCompat
				.getScaledPagingTouchSlop(ViewConfiguration.get(context));
		// The fixed slop of 20 pixels replaces the scaled system value read just above.
		mTouchSlop = 20;
		// 让两个view占满整个ChathHeadFrameLayout
		mTouchView = new View(context);
		mTouchView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		mTouchView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnClickListener == null) {
					return;
				}
				
				mOnClickListener.onHeadClick(ChatHeadFrameLayout.this);

			}
		});
		addView(mTouchView, 0);
		
		View layout = View.inflate(context, R.layout.wx_chathead_layout, null);
		mHeadImageView = (ImageView) layout
				.findViewById(R.id.wx_chathead_headimage);
		mHeadImageChoiceMaskView = (ImageView) layout
				.findViewById(R.id.wx_chathead_headimage_choice_mask);
		mHeadRightTextView = (TextView) layout
				.findViewById(R.id.wx_chathead_headtext);
		mHeadRightLayout = layout.findViewById(R.id.wx_chathead_head_layout);
		// Both children are inserted at index 0, so the inflated layout ends up first and is drawn
		// below, leaving mTouchView on top where it receives taps.
		addView(layout, 0);

		// This view is its own gesture listener; onFling is the only callback that does any work.
		mGestureDetector = new GestureDetector(context, this);
		this.mIsRelativeLayoutParent = SonyDeviceUtils.is_Sony_4_0_4_Sys();
		this.mOffsetDegreesSlop = 15;
		
		// Margins for the head image in the focused and normal states, which setFocus switches
		// between.
		mHeadlayoutParamsMargin = context.getResources().getDimensionPixelSize(R.dimen.chat_head_choice_padding_margin);
		mHeadlayoutParamsBottomMargin = context.getResources().getDimensionPixelSize(R.dimen.chat_head_choice_padding_bottom);
		mNormalMargin = context.getResources().getDimensionPixelSize(R.dimen.chat_head_padding_margin);
		mNormalBottomMargin = context.getResources().getDimensionPixelSize(R.dimen.chat_head_padding_bottom);
	}
	
	@Override
	protected void onAttachedToWindow() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("OnMultiTouchDown");
		LocalBroadcastManager.getInstance(IMChannel.getApplication()).registerReceiver(mReceiver, filter);
		super.onAttachedToWindow();
	}

	public ImageView getHeadImageView() {
		return mHeadImageView;
	}

	public CharSequence getHeadRightText() {
		return mHeadRightTextView.getText();
	}

	/**
	 * The right-side area is hidden when the text is null or empty and shown otherwise.
	 */
	public void setHeadRightText(CharSequence text) {
		if(TextUtils.isEmpty(text))
			mHeadRightLayout.setVisibility(GONE);
		else
			mHeadRightLayout.setVisibility(VISIBLE);
		mHeadRightTextView.setText(text);
	}

	/**
	 * Starts a drag when the finger has moved more than mTouchSlop on either axis from the press
	 * position; with a slop of 20, a 21-pixel horizontal move is enough even with no vertical
	 * motion. When drag is disabled, the state stays unchanged.
	 */
	protected void determineDrag(MotionEvent event) {
		int x = (int) (mInitialX + (event.getRawX() - mInitialTouchX));
		int y = (int) (mInitialY + (event.getRawY() - mInitialTouchY));
		
			if (Math.abs(mInitialOffsetX - x) > mTouchSlop
					|| Math.abs(mInitialOffsetY - y) > mTouchSlop) {
				if (!mIsDisableDrag)
					startDrag(event);
			}
	
	}

	/**
	 * Listeners hear ACTION_DOWN before the flag is set, so isDragged still reports false inside
	 * their callback.
	 */
	protected void startDrag(MotionEvent event) {
		for (ChatHeadsListener listener : listenerSet) {
			listener.onChatHeadsTouchEvent(this, event, MotionEvent.ACTION_DOWN);
		}
		mIsBeingDragged = true;
	}
	
	
 

	/**
	 * Listeners are told only if a drag was active, so the several callers (up, cancel, broadcast,
	 * close animation) notify once per drag; the flag is cleared either way.
	 */
	protected void endDrag(MotionEvent event) {
		if (mIsBeingDragged) {
			for (ChatHeadsListener listener : listenerSet) {
				listener.onChatHeadsTouchEvent(this, event, MotionEvent.ACTION_UP);
			}
		}
		mIsBeingDragged = false;

	}

	/**
	 * 可以设置禁止拖动
	 * 
	 * @param isDisableDrag
	 *            可以设置禁止拖动
	 */
	public void setDisableDrag(boolean isDisableDrag) {
		this.mIsDisableDrag = isDisableDrag;
	}

	/**
	 * Makes the view clickable if needed before storing the listener that mTouchView's click
	 * forwards to.
	 */
	public void setOnHeadClickListener(OnHeadClickListener listener) {
		if (!isClickable()) {
			setClickable(true);
		}
		mOnClickListener = listener;
	}

	public void setOnClickListener(OnHeadClickListener listener) {
		mOnClickListener = listener;
	}
	
	
	/**
	 * Focus is read back from the mask visibility that setFocus sets.
	 */
	public boolean IsFocus() {
		return mHeadImageChoiceMaskView.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Focusing shows the choice mask and applies the choice margins to the head image; unfocusing
	 * hides the mask and restores the normal margins. Each call builds new RelativeLayout params
	 * that copy the image's current size.
	 */
	public void setFocus(boolean focus) {
		if (focus) {
			mHeadImageChoiceMaskView.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mHeadImageView.getLayoutParams());
			lp.topMargin = mHeadlayoutParamsMargin;
			lp.bottomMargin = mHeadlayoutParamsBottomMargin;
			lp.leftMargin = mHeadlayoutParamsMargin;
			lp.rightMargin = mHeadlayoutParamsMargin;
			mHeadImageView.setLayoutParams(lp);
		}else {
			mHeadImageChoiceMaskView.setVisibility(View.GONE);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mHeadImageView.getLayoutParams());
			lp.topMargin = mNormalMargin;
			lp.bottomMargin = mNormalBottomMargin;
			lp.leftMargin = mNormalMargin;
			lp.rightMargin = mNormalMargin;
			mHeadImageView.setLayoutParams(lp);
			
		}
	}
	public void setUserId(String userId){
		mUserId = userId;
	}
	public String getUserId(){
		return mUserId;
	}

	// ////////////////////////////////实现GestureDetector接口的方法//////////////////////////
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false from these callbacks leaves the events to the drag logic in
		// onTouchEvent.
		return false;

	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (mClosePoint != null) {
			// Flings slower than 20 pixels per second on both axes are ignored.
			if (Math.abs(velocityY) < 20 && Math.abs(velocityX) < 20) {
				return false;
			}
			
			int x = (int) (mInitialX + (e2.getRawX() - mInitialTouchX));
			int y = (int) (mInitialY + (e2.getRawY() - mInitialTouchY));
			 
			// Both vectors start at mLastMovePoint: one points to the finger-driven position, the
			// other to the close point.
			double mMoveOffsetX = x - mLastMovePoint.x;
			double mMoveOffsetY = y - mLastMovePoint.y;
		 
			double mCloseOffsetX = mClosePoint.x - mLastMovePoint.x;
			double mCloseOffsetY = mClosePoint.y - mLastMovePoint.y;
				// 获取与关闭点的角度差在15度以内
			double tan1 = Math.atan2(mMoveOffsetY , mMoveOffsetX);
			double moveDegrees = Math.toDegrees(tan1);
			
			double tan2 = Math.atan2(mCloseOffsetY, mCloseOffsetX);
			double closeClearDegrees = Math.toDegrees(tan2);
			boolean isClose = false;
			double diffDegrees = Math.abs(moveDegrees - closeClearDegrees);
			// Angles from atan2 lie between -180 and 180, so their difference can approach 360;
			// folding gives the smaller angle, e.g. 170 and -175 differ by 345, folded to 15,
			// which is not below the slop of 15.
			if (diffDegrees > 180) {
				diffDegrees = 360 - diffDegrees;
			}
			if (diffDegrees < mOffsetDegreesSlop) {
				// Arguments go y first, then x, matching the CloseAnimation constructor.
				this.startAnimation(new CloseAnimation(this,mClosePoint.y, mClosePoint.x, e2));
				isClose = true;
			}
			return isClose;
		}
		
		return false;
	}

	public void setClosePoint(Point p) {
		this.mClosePoint = p;
	}
	
	

	public boolean isDragged() {

		return mIsBeingDragged;
	}

	/**
	 * Slides the view's margins from their current values to the close point over 200 ms. Each
	 * step is reported to listeners as a synthetic move event carrying the fling event's pressure,
	 * size and device fields. A synthetic up then ends the drag 50 ms after the last frame.
	 */
	private class CloseAnimation extends Animation {
		private int targetY;
		private int targetX;

		private int startTop;
		private int startLeft;

		private int deltaY;
		private int deltaX;
		private float pressure;
		private float yPrecision;
		private float xPrecision;
		private int metaState;
		private float size;
		private int deviceId;
		private int edgeFlags;
		private ChatHeadFrameLayout layout;
		private boolean finished = false;

		/**
		 * Builds an event whose coordinates are the current left and top margins, stamped with the
		 * current uptime; callers recycle it.
		 */
		public MotionEvent createEvent(int action) {
			int startLeftMargin, startTopMargin;
			if (mIsRelativeLayoutParent) {

				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) layout
						.getLayoutParams();
				startLeftMargin = p.leftMargin;
				startTopMargin = p.topMargin;

			} else {
				FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) layout
						.getLayoutParams();
				startLeftMargin = p.leftMargin;
				startTopMargin = p.topMargin;
			}

			MotionEvent newEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
					SystemClock.uptimeMillis(), action, startLeftMargin,
					startTopMargin, pressure, size, metaState, xPrecision,
					yPrecision, deviceId, edgeFlags);

			return newEvent;

		}

		private CloseAnimation(ChatHeadFrameLayout layout, int targetY,
				int targetX, MotionEvent e) {
			this.layout = layout;
			this.targetY = targetY;
			this.targetX = targetX;
			// 获取初始top,left的值

			if (mIsRelativeLayoutParent) {

				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) this.layout
						.getLayoutParams();
				this.startTop = p.topMargin;
				this.startLeft = p.leftMargin;

			} else {
				FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) this.layout
						.getLayoutParams();
				this.startTop = p.topMargin;
				this.startLeft = p.leftMargin;
			}

			this.deltaY = this.targetY - this.startTop;
			this.deltaX = this.targetX - this.startLeft;
			// 动画持续的时间
			this.setDuration(200);

			this.pressure = e.getPressure();
			this.size = e.getSize();
			this.metaState = e.getMetaState();
			this.xPrecision = e.getXPrecision();
			this.yPrecision = e.getYPrecision();
			this.deviceId = e.getDeviceId();
			this.edgeFlags = e.getEdgeFlags();

		}

		@Override
		protected void applyTransformation(final float interpolatedTime,
				Transformation t) {
			// The flag stops any frame after completion from moving the view again or posting a
			// second up event.
			if (finished) {
				return;
			}

			// At time 0 this gives the start margin and at 1 the target; e.g. start 100 and target
			// 400 give a delta of 300, and halfway gives 400 - 150 = 250.
			int top = (int) (targetY - this.deltaY
					* (1.0f - interpolatedTime));
			int left = (int) (targetX - this.deltaX
					* (1.0f - interpolatedTime));
			if (mIsRelativeLayoutParent) {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout
						.getLayoutParams();

				layoutParams.setMargins(left, top, 0, 0);
			} else {
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layout
						.getLayoutParams();
				layoutParams.setMargins(left, top, 0, 0);
			}

			layout.requestLayout();
			MotionEvent newEvent = this.createEvent(MotionEvent.ACTION_MOVE);

			for (ChatHeadsListener listener : listenerSet) {
				listener.onChatHeadsTouchEvent(layout, newEvent, MotionEvent.ACTION_MOVE);
			}
			newEvent.recycle();

			if (interpolatedTime >= 1f) {
				this.finished = true;
				// The up is posted to the view's handler and runs 50 ms later, not inside this
				// frame.
				ChatHeadFrameLayout.this.getHandler().postDelayed(new Runnable() {

					@Override
					public void run() {
						MotionEvent newUpEvent = createEvent(MotionEvent.ACTION_UP);
						endDrag(newUpEvent);
						endScaleZoom();
						newUpEvent.recycle();
					}
				}, 50);

			}
		}

		@Override
		public void initialize(int width, int height, int parentWidth,
				int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
		}

	}

	/**
	 * Receives taps on the head, passed through mTouchView's click listener.
	 */
	public interface OnHeadClickListener {
		void onHeadClick(ChatHeadFrameLayout v);
	}
}
