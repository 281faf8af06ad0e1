/*
 * Manages a floating row of chat-head views: up to five user heads sit in fixed square slots along
 * the top of the screen, and a close head has its own slot at the far left. A content container
 * and a background view open under the focused head. A tracked list of heads drives every
 * operation. Each head's position is its top/left layout margins, which ChatHeadMoveAnimation
 * changes frame by frame. The row can fan out into the slots (mode 1) or collapse onto a parking
 * point (mode 0). Animation-end callbacks are posted to a main-looper Handler to chain each step
 * and to report progress to an IChatHeadViewContainerListener.
 */
package com.alibaba.mobileim.ui.chathead.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.ui.chathead.ChatHeadUtils;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.List;

/**
 * Head positions are driven only through RelativeLayout.LayoutParams margins. That is why every
 * move animation and setParkingPoint casts each child's params to this class's LayoutParams.
 */
public class WxSonyChatHeadViewGroup extends RelativeLayout implements
		ChatHeadFrameLayout.OnHeadClickListener, ChatHeadViewContainer{
	/**
	 * Index of the slot the dragged head currently owns during a drag in mode 1, or -1 when no
	 * drag is being tracked. computeAnimView updates it, and backToRectAnim resets it.
	 */
	private int mBlankIndex = -1;
	/**
	 * Heads in order, one per slot: entry 0 sits in the rightmost slot. When mNoStaticHead is
	 * false, the last entry is the static head, which getIndexSize leaves out.
	 */
	private List<ChatHeadFrameLayout> mLayoutList;
	
	/**
	 * Six equal squares built by setRects: indexes 0 to 4 run right to left for the user heads,
	 * and index 5 is the close head's slot.
	 */
	private Rect[] mRects = null;
	/**
	 * Bound to the main looper in initMember, so every posted runnable touches views on the UI
	 * thread.
	 */
	private Handler mHandler;
		
	private Context mContext;
	private IChatHeadViewContainerListener mListener;

	private View mBgView;

	private LinearLayout mContainerView;
	
	/**
	 * Placed in the last slot, never draggable, and shown only while the row is spread open.
	 */
	private ChatHeadFrameLayout mCloseChatHead;
	private int mScreenWidth = 0;
	
	/**
	 * FIVE is both the largest number of heads kept and the index of the close-head slot. SIX is
	 * the slot count.
	 */
	private static final int FIVE = 5;
	private static final int SIX = 6;
	
	/**
	 * 1 while the row is spread into its slots, 0 while it is collapsed. Touch handling, removal
	 * and adding all branch on it.
	 */
	private int mCurrentChildListMode = 0; 
	
	/**
	 * Left and top margins the heads collapse to. It is mutated in place, except by
	 * computeParkingPoint, which replaces the object.
	 */
	private Point mParkingPoint = new Point(0, 8); 
	
	/**
	 * Handed to each head from setClosePoint and addItemToBottomWithAnim; the heads use it for
	 * their own close-area check.
	 */
	private Point mClosePoint;
	
	/**
	 * 是否没有静态头像
	 */
	private boolean mNoStaticHead = false;

	/**
	 * Each constructor creates the head list before initMember, which builds the slot rectangles
	 * from the screen width.
	 */
	public WxSonyChatHeadViewGroup(Context context) {
		super(context);
				
		mLayoutList = new ArrayList<ChatHeadFrameLayout>();
		
		initMember(context);
	}
	
	public WxSonyChatHeadViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mLayoutList = new ArrayList<ChatHeadFrameLayout>();
		
		initMember(context);
	}
	
	public WxSonyChatHeadViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mLayoutList = new ArrayList<ChatHeadFrameLayout>();
		
		initMember(context);
	}
	
	@Override
	public void setListener(IChatHeadViewContainerListener listener) {
		this.mListener = listener;
	}

	/**
	 * Removes every child view, including the close head, and forgets all heads. It returns false
	 * only when there were no heads to remove.
	 */
	@Override
	public boolean removeStaticChatHead() {
		int childCount = mLayoutList.size();
		if (childCount == 0) {
			return false;
		}
		removeAllViews();
		mLayoutList.clear();
		return true;
	}

	/**
	 * Returns the last entry, which is the static head when one exists, or null when the list is
	 * empty.
	 */
	@Override
	public ChatHeadFrameLayout getStaticChatHead() {
		int childCount = mLayoutList.size();
		if (childCount == 0) {
			return null;
		}
		
		return mLayoutList.get(childCount-1);
	}
	
	public final int getChildHeight(Context context) {
		return ChatHeadUtils.getChildHeight(context);
	}

	/**
	 * All four arguments are required and the list must not be empty; otherwise this throws
	 * NullPointerException, whatever argument was missing.
	 */
	@Override
	public void initViewItems(List<ChatHeadFrameLayout> layoutList, ChatHeadFrameLayout closeChatHead, LinearLayout containerView, View bgView) {
		if (layoutList != null && !layoutList.isEmpty() && closeChatHead != null && containerView != null && bgView != null) {
			initNoStaticHeadView(layoutList, closeChatHead, containerView, bgView);
		}else {
			throw new NullPointerException("layoutList can not be null");
		}
	}

	/**
	 * The loop counts heads and marks each one after the fifth for removal. The removal happens on
	 * the caller's list itself, so the caller sees the trimmed list too. The order that follows
	 * matters: invalidRequestLayout reads mLayoutList, so the heads must be added first, and
	 * initContainerView focuses entry 0, so the list must be non-empty by then.
	 */
	private void initNoStaticHeadView(List<ChatHeadFrameLayout> layoutList,
			ChatHeadFrameLayout closeChatHead, LinearLayout containerView, View bgView) {
		List<ChatHeadFrameLayout> deleteList = new ArrayList<ChatHeadFrameLayout>();
		int count = 0;
		for (ChatHeadFrameLayout chatHeadFrameLayout:layoutList) {
			chatHeadFrameLayout.setOnClickListener(WxSonyChatHeadViewGroup.this);
			count++;
			if (FIVE < count) {
				deleteList.add(chatHeadFrameLayout);
			}
		}
		mBgView = bgView;
		layoutList.removeAll(deleteList);
		mLayoutList.addAll(layoutList);
		invalidRequestLayout(closeChatHead);
		mCurrentChildListMode = 1;
		closeChatHead.setOnHeadClickListener(this);
		mCloseChatHead = closeChatHead;
		mCloseChatHead.setDisableDrag(true);
		mCloseChatHead.setVisibility(View.GONE);
		initContainerView(containerView);
		mNoStaticHead = true;
	}

	/**
	 * Clears focus on every head and then sets it on one, so at most one tracked head is ever
	 * focused.
	 */
	private void setArrowPoint(ChatHeadFrameLayout focusHead) { 
		for (ChatHeadFrameLayout chatHeadFrameLayout : mLayoutList) {
			chatHeadFrameLayout.setFocus(false);
		}
		focusHead.setFocus(true);
	}
	
	/**
	 * Pushes the container below the head row. The offset is the child height plus the slot top of
	 * 8, plus one pixel. On API 14 and above this is done with a top margin. Below that, a spacer
	 * of the same height is inserted as the container's first child.
	 */
	private void initContainerView(LinearLayout containerView) {
		mContainerView = containerView;
		setArrowPoint(mLayoutList.get(0));
		if (android.os.Build.VERSION.SDK_INT >= 14) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lp.topMargin = getChildHeight(getContext()) + 8 + 1;
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			mContainerView.setLayoutParams(lp);
		}else {
			View view = new View(getContext());
			int height = getChildHeight(getContext()) + 8 + 1;
			LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
			view.setLayoutParams(params);
			mContainerView.addView(view, 0);
		}
		mContainerView.requestLayout();
	}

	/**
	 * Counts only the removable user heads. With a static head present, the last entry is left out
	 * of the count.
	 */
	@Override
	public int getIndexSize() {
		if (mNoStaticHead) {
			return mLayoutList.size();
		}
		return mLayoutList.size() - 1;
	}

	/**
	 * Works only in mode 1 and only for user-head indexes, so the static head can never be removed
	 * through this method. Each later head slides one slot to the right, into the slot of the head
	 * before it. After 400 ms, the time the slide takes, the container zooms back in under
	 * whichever head is then focused, and onFinishPopup fires when that zoom ends.
	 */
	@Override
	public boolean removeItem(int index) {
		if (mCurrentChildListMode != 1) {
			return false;
		}
		int childCount = mLayoutList.size();
		if (index >= getIndexSize() || index < 0) {
			return false;
		}
		ChatHeadFrameLayout deleteView = mLayoutList.get(index);
		deleteView.setVisibility(View.GONE);
		// Example: with heads in slots 0 to 3, removing index 1 moves head 2 to mRects[1] and head
		// 3 to mRects[2].
		for (int i = index + 1; i < childCount && i < childCount; i++) {
			Rect rect = mRects[i - 1];
			ChatHeadFrameLayout view = mLayoutList.get(i);
			view.startAnimation(ChatHeadMoveAnimation.createTimed(view,
					rect.top, rect.left, 400, 1.5F));
		}
		// This delayed runnable runs after removeItemByIndex below has already shortened the list
		// and moved the focus. It therefore reads the new focus, and it returns early if the list
		// has become empty.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mLayoutList.isEmpty() || mListener == null) {
					return;
				}
				int focusUserIndex = findFocusIndex();
				ChatHeadFrameLayout focusUserFrameLayout = mLayoutList.get(focusUserIndex);
				Rect currentContainerRect = new Rect(getLeft(), focusUserFrameLayout.getHeight() + 8,
						getRight(), getBottom());
				mContainerView.setVisibility(View.VISIBLE);
				ContainerZoomInAnimation zoomInAnim = ContainerZoomInAnimation.create(mContainerView, mBgView,
								 getFocusChildPoint(focusUserFrameLayout), currentContainerRect);
				zoomInAnim.play();
				zoomInAnim.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						mHandler.post(new Runnable() {  
							
							@Override
							public void run() {
								mListener.onFinishPopup();
							}
						});
					}
				});
			}
		}, 400);
		return removeItemByIndex(index);
	}
	
	/**
	 * remove child from layoutList, and remove View from FrameLayout
	 * @param index
	 * @return
	 */
	private boolean removeItemByIndex(int index) {
		if (index >= mLayoutList.size() || index < 0) {
			return false;
		}
		// Starts at 0, so when the removed head had focus, focus falls to the first remaining
		// head.
		int nPreFocusIndex = 0;
		ChatHeadFrameLayout removedChild = mLayoutList.remove(index);
		removeView(removedChild);
		mListener.onDeleteHead(removedChild, removedChild.getUserId());
		// The third argument of onIndexChange is 1 when the focus ends on the static head and 0
		// for a user head. When the list becomes empty the call passes -1 and null. mListener must
		// already be set, because it is called here without a check.
		if (removedChild.IsFocus()) {
			//如果删除的是焦点用户
			if (mLayoutList.size() == 1 && !mNoStaticHead) {
				mListener.onIndexChange(0, -1, 1, mLayoutList.get(0), true);
				mLayoutList.get(0).setFocus(true);
			}else if(mLayoutList.isEmpty()){
				mListener.onIndexChange(-1, -1, 0, null, true);
			}else {
				nPreFocusIndex = 0;
				mListener.onIndexChange(nPreFocusIndex, -1, 0, mLayoutList.get(nPreFocusIndex), true);
				mLayoutList.get(nPreFocusIndex).setFocus(true);
			}
		}else {
			//如果不是删除的焦点用户
			nPreFocusIndex = findFocusIndex();
			// The focus index is found again after the removal, because removing an earlier entry
			// shifts the focused head down by one.
			if (mLayoutList.size() -1 == nPreFocusIndex && !mNoStaticHead) {
				mListener.onIndexChange(nPreFocusIndex, -1, 1, mLayoutList.get(nPreFocusIndex), true);
			}else {
				mListener.onIndexChange(nPreFocusIndex, -1, 0, mLayoutList.get(nPreFocusIndex), true);
			}
		}
		if (!mLayoutList.isEmpty()) {
			setArrowPoint(mLayoutList.get(nPreFocusIndex));
		}
		return true;
	}

	/**
	 * Resolves the user id to its head and reuses removeItem(int), so the same mode and range
	 * checks apply. An empty id or an unknown id returns false.
	 */
	@Override
	public boolean removeItem(String userId) {
		if(!TextUtils.isEmpty(userId)){
			View childView =  getChildView(userId);			
			if(childView != null){
				return removeItem(mLayoutList.indexOf(childView));
			}				
		}
		return false;
	}

	/**
	 * Adds the new head at index 0 through addItemToListBottom, then slides heads 1 up to the
	 * returned position one slot to the left to make room. Heads being dragged are left where they
	 * are. Example: heads [A,B,C], not full: the position is 3, the list becomes [D,A,B,C], and A,
	 * B and C move to slots 1, 2 and 3.
	 */
	@Override
	public boolean addItemToBottomWithAnim(ChatHeadFrameLayout view, String userId, boolean autoFocus) {
		if(mCurrentChildListMode != 1 || userId == null){
			return false;
		}
		if (mLayoutList.isEmpty()) {
			return false;
		}
		// Set before insertion so the new head can detect the close area as soon as it is dragged.
		view.setClosePoint(mClosePoint);
		int position = addItemToListBottom(view, userId);
		ChatHeadFrameLayout childView;
		// The new view belongs only at index 0. Meeting it at any later index means it was already
		// in the list, so the loop throws instead of animating it.
		for (int i = 0; i <= position; i++) {
			childView = mLayoutList.get(i);
			if (i != 0) {
				if (!childView.isDragged()) {
                    if (childView == view) {
                        throw new RuntimeException("can not add a exist view");
                    }
                    Rect rect = mRects[i];
                    childView.startAnimation(ChatHeadMoveAnimation.createTimed(childView, rect.top, rect.left, 400, 0F));
                }
			}
		}
		// Without autoFocus, the focus stays on whichever head had it before.
		if (autoFocus) {
			setArrowPoint(view);
		}
		return true;
	}
	
	/**
	 * 找到焦点用户的View，没有则默认第一个
	 * @return
	 */
	private ChatHeadFrameLayout  getFocusChild(){
		ChatHeadFrameLayout resultView = null;
		for(ChatHeadFrameLayout view:mLayoutList){
			if(view.IsFocus()){
				resultView = view;
				break;
			}			
		}
		if(resultView == null){// 如果没有焦点用户，默认焦点第一个子View
			resultView = mLayoutList.get(0);
			resultView.setFocus(true);
		}		
		return resultView;
	}
	
	/**
	 * Returns the bottom-centre of the head, which is the pivot the container scales around. A
	 * null head gives (0, 0).
	 */
	private Point getFocusChildPoint(View focusChild){ 
		Point resultPoint = null; 
		if(focusChild == null) {
			resultPoint = new Point(0, 0);
			return resultPoint;
		}
		resultPoint = new Point((focusChild.getLeft() + focusChild.getRight()) / 2, focusChild.getBottom());
		return resultPoint;
	}

	/**
	 * Collapses the row onto the given point, or onto the current parking point when the point is
	 * null. The container zooms out first; when that ends, shrinkListWithAnim moves every head,
	 * and retractListWithAnim finishes with onFinishShrink. onStartShrink is called only when a
	 * listener is set.
	 */
	@Override
	public void retractList(Point point){
		if(mLayoutList.isEmpty()){return;}
		if(mListener != null){
			mCloseChatHead.setVisibility(View.GONE);
			mListener.onStartShrink();
		}
		if (point != null) {
			mParkingPoint.x = point.x;
			mParkingPoint.y = point.y;
		}
		// Mode 0 is set before any animation runs, so touches during the collapse already take the
		// collapsed branches of handleTouchEvent.
		mCurrentChildListMode = 0;
		
		ChatHeadFrameLayout focusChild = getFocusChild();
		if (focusChild == null) {
			return;
		}
		if (!focusChild.IsFocus() || mContainerView == null) {
			return;
		}
		
		ContainerZoomOutAnimation zoomOutAnim = ContainerZoomOutAnimation
				.create(mContainerView, mBgView,
						new Point((focusChild.getLeft() + focusChild.getRight()) / 2, focusChild.getBottom()));
		zoomOutAnim.play();
		zoomOutAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						shrinkListWithAnim();
					}
				});
			}
		});
	}

	/**
	 * Collapses onto slot 0 and then slides the first head up out of view. An empty list still
	 * produces onStartShrink followed by onFinishShrink, so a listener always receives the pair.
	 */
	@Override
	public void retractList(){
		if(mLayoutList.isEmpty()){
			if (mListener != null) {
				mListener.onStartShrink();
				mListener.onFinishShrink();
			}
			return;
		}
		if(mListener != null){
			mCloseChatHead.setVisibility(View.GONE);
			mBgView.setVisibility(View.GONE);
			mListener.onStartShrink();
		}
		mParkingPoint.x = mRects[0].left;
		mParkingPoint.y = mRects[0].top;
		mCurrentChildListMode = 0;
		
		ChatHeadFrameLayout focusChild = getFocusChild();
		if (focusChild == null) {
			return;
		}
		if (!focusChild.IsFocus() || mContainerView == null) {
			return;
		}
		
		final ContainerZoomOutAnimation zoomOutAnim = ContainerZoomOutAnimation
				.create(mContainerView, mBgView,
						new Point((focusChild.getLeft() + focusChild.getRight()) / 2, focusChild.getBottom()));
		// Posted so the container zoom-out, played at the end of this method, starts in the same
		// frame as the 200 ms head moves.
		mHandler.post(new Runnable() {				
			@Override
			public void run() {
				final int total = mLayoutList.size();
				// One listener is shared by every head animation and counts their ends. Only when
				// all `total` heads have finished does it hide the extra heads and run the final
				// slide.
				Animation.AnimationListener listener = new Animation.AnimationListener() {
					int i = 0;
					int total2 = total;
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						i++;
						if (total2 <= i) {
							//抽屉隐藏
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (!mLayoutList.isEmpty()) {

										int size = mLayoutList.size();
										//头像全部隐藏
										if (size > 1) {
											for(int i = 0; i < size; i++) {
												mLayoutList.get(i).setVisibility(View.GONE);
											}
										}
										//只显示第一个
										mLayoutList.get(0).setVisibility(View.VISIBLE);
									}
									ChatHeadFrameLayout focusUserFrameLayout = mLayoutList.get(0);
									// The top of -width + 1 places the square head just above the
									// container's top edge, so it ends up hidden. With a tension
									// of 0, createTimed sets no interpolator.
									Point point = new Point(mRects[0].left, - mRects[0].width() + 1);
									Animation animation = ChatHeadMoveAnimation.createTimed(focusUserFrameLayout, 
											point.y, point.x, 100, 0);
									animation.setAnimationListener(new Animation.AnimationListener() {
										
										@Override
										public void onAnimationStart(Animation animation) {
											
										}
										
										@Override
										public void onAnimationRepeat(Animation animation) {
											
										}
										
										@Override
										public void onAnimationEnd(Animation animation) {
											mHandler.post(new Runnable() {
												@Override
												public void run() {
													if (mListener != null) {
														mListener.onFinishShrink();
													}
												}
											});
										}
									});
									focusUserFrameLayout.startAnimation(animation);
								}
							});
						}
					}
				};
				// Drag is disabled for the whole collapse, so a head cannot be grabbed while it is
				// moving to the parking point.
				for (int i = 0; i < total; i++) {
					ChatHeadFrameLayout view = mLayoutList.get(i);
					Animation animation = ChatHeadMoveAnimation.createTimed(view, mParkingPoint.y,
							mParkingPoint.x, 200,
							1.5F);
					animation.setAnimationListener(listener);
					view.setDisableDrag(true);
					view.startAnimation(animation);
				}
			}
		});
		zoomOutAnim.play();
		
	}
	
		/**
		 * retractList
		 */
		private void retractListWithAnim() {
			// Posted so it runs after the last animation-end callback has returned. Every head but
			// the last is hidden, and only the last head can be dragged again.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					//抽屉隐藏
					if (!mLayoutList.isEmpty()) {

						int size = mLayoutList.size();
						//除最后一个外头像隐藏
						if (size > 1) {
							for(int i = 0; i < size - 1; i++) {
								mLayoutList.get(i).setVisibility(View.GONE);
							}
						}
						//最后一个解除禁用遍遍拖动
						mLayoutList.get(size - 1).setDisableDrag(false);
					}
					if (mListener != null) {
						mListener.onFinishShrink();
					}
				}
			});
			
		}

	/**
	 * Spreads the row from where the heads currently sit, and zooms the container in once every
	 * head has landed. The static head's drag is disabled while the row is open.
	 */
	@Override
	public void popupListFromParkingPoint() {
		if(mLayoutList.isEmpty()){return;}		
        mCurrentChildListMode = 1;
        if (!mNoStaticHead) {
        	int size = mLayoutList.size();
            mLayoutList.get(size-1).setDisableDrag(true);
		}
        spreadListWithAnim(true);
	}

	/**
	 * Like popupListFromParkingPoint, but the heads first gather on slot 0 through
	 * spreadWxListWithAnim before fanning out.
	 */
	@Override
	public void popupList() {
		if(mLayoutList.isEmpty()){return;}		
        mCurrentChildListMode = 1;
        if (!mNoStaticHead) {
        	int size = mLayoutList.size();
            mLayoutList.get(size-1).setDisableDrag(true);
		}
        spreadWxListWithAnim();
	}

	/**
	 * Each head gets a 60 ms move onto slot 0. isFirst makes only the first animation end start
	 * the next stage. That stage pins every head's margins to slot 0, so spreadListWithAnim starts
	 * them all from there. It also fans the heads out, zooms the container in and shows the close
	 * head at the same moment.
	 */
	private void spreadWxListWithAnim() {
		Animation.AnimationListener listener = new Animation.AnimationListener(){
			boolean isFirst = true;
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				if(isFirst){
					isFirst = false;
					mHandler.post(new Runnable() {				
						@Override
						public void run() {
							mBgView.setVisibility(View.VISIBLE);
							setParkingPoint(new Point(mRects[0].left, mRects[0].top));
                            spreadListWithAnim(false);
                            mContainerView.setVisibility(View.VISIBLE);
                			ChatHeadFrameLayout focusUserFrameLayout = getFocusChild();
                            Rect maxContainerRect = new Rect(getLeft(), focusUserFrameLayout.getHeight()
                                + 8 + 1,
                                getRight(), getBottom());                                                           
                            ContainerZoomInAnimation containerAnim = ContainerZoomInAnimation.create(mContainerView, mBgView, getFocusChildPoint(focusUserFrameLayout),
                            		maxContainerRect);
                            containerAnim.play();      
                            mCloseChatHead.setVisibility(View.VISIBLE);
						}
					});					
				}						
			}	
			
		};
		// Every head in the list gets the same slot-0 target, so they stack before the spread.
		int count = mLayoutList.size();
		for(int i = 0; i < count; i++) {
			View view = mLayoutList.get(i);
			Animation animation = ChatHeadMoveAnimation.createTimed(view,
					mRects[0].top, mRects[0].left, 60,
							0F);
			animation.setAnimationListener(listener);
			view.startAnimation(animation);
		}
		
	}

	/**
	 * Returns 1 when spread and 0 when collapsed; see mCurrentChildListMode.
	 */
	@Override
	public int getCurrentChatHeadStatus() {
		return mCurrentChildListMode;
	}
	/**
	 * invalid RequesLayout
	 */
	private void invalidRequestLayout(ChatHeadFrameLayout closeChatHead) {
		removeAllViews();
		if(closeChatHead != null){
			// The close head takes the last slot at its final position. The user heads start at
			// slot 0's left edge, with their top at 1 - height, which keeps them just above the
			// visible area until they are spread.
			Rect rect = mRects[mRects.length - 1];
			LayoutParams lp= new LayoutParams(rect.width(), rect.height());
			lp.setMargins(rect.left, rect.top, 0, 0);
			addView(closeChatHead, lp);
			closeChatHead.requestLayout();
		}
		
		ChatHeadFrameLayout view = null;		
		LayoutParams params;
		for (int i = 0, count = mLayoutList.size(); i < count; i++) {
			view = mLayoutList.get(i);
			params = new LayoutParams(mRects[0].width(), mRects[0].height());
			params.setMargins(mRects[0].left, 1 - mRects[0].height(), 0, 0);
			view.setLayoutParams(params);
			// Inserting at child index 0 each time reverses the drawing order: entry 0 is drawn
			// over later entries, and the close head, added first, is drawn over all of them.
			addView(view, 0, params);
			view.requestLayout();
		}		
	}
	/**
	 * 把头像加到列表首位，返回需要移动到的位置
	 * @param view
	 * @param userId
	 */
	private int addItemToListBottom(final ChatHeadFrameLayout view, String userId) {
		// When the row is full, a head must leave before the new one enters. It is the head with
		// the same user id if one exists, otherwise the head at index 0, because findNoDragIndex
		// defaults to 0. The returned index tells the caller how far the shift runs.
		int index = findNoDragIndex(userId);
		final int freePosition = getIndexSize();
		// Five user heads fit without a static head and four with one, so the static head and the
		// close head together never exceed the six slots.
		int requestSize = mNoStaticHead ? 5 : 4;
		if(freePosition == requestSize) {
            // Clamps the index to the last user head, so a match on the static head never removes
            // the static head itself.
            if (index >= freePosition) {
			    index = freePosition  - 1;
			}
            // Example: full row [A,B,C,D,E] and C is added again. C at index 2 is removed, the
            // list becomes [C',A,B,D,E], and the caller slides A and B into slots 1 and 2. Adding
            // an unknown F removes A and moves nothing.
            ChatHeadFrameLayout childView = mLayoutList.remove(index);
			removeView(childView);
			if (childView != null) {
				mListener.onDeleteHead(childView, childView.getUserId());
				// A dragged head may have closed the container, so its removal zooms the container
				// back in under the focused head.
				if (childView.isDragged()) {
					ChatHeadFrameLayout focusUserFrameLayout = getFocusChild();
					Rect currentContainerRect = new Rect(getLeft(), focusUserFrameLayout.getHeight() + 8,
							getRight(), getBottom());
					ContainerZoomInAnimation zoomInAnim = ContainerZoomInAnimation.create(mContainerView, mBgView,
					 getFocusChildPoint(focusUserFrameLayout), currentContainerRect);
					zoomInAnim.play();
				}

			}
        }else{
            // With room to spare, every existing head shifts one slot to the left, so the position
            // is the old list size.
            index = mLayoutList.size();
        }
		final Rect rect = mRects[0];
		LayoutParams params = new LayoutParams(rect.width(), rect.height());
		
		// The top of rect.top - width - 1 is just above the visible area. The head stays invisible
		// for 100 ms, then shows and drops into slot 0 over 400 ms.
		params.setMargins(rect.left, rect.top - rect.width() - 1, 0, 0);
		addView(view, params);
		view.setOnClickListener(WxSonyChatHeadViewGroup.this);
		mLayoutList.add(0, view);
        view.setVisibility(View.INVISIBLE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);
                toTargetPoint(view, new Point(rect.left,rect.top));
            }
        },100);
		return index;
	}
	/**
	 * 根据userid找到对应view在列表中的位置，没有则为0
	 * @param userId
	 * @return
	 */
	private int findNoDragIndex(String userId) {
		int index = 0;
		for(ChatHeadFrameLayout view:mLayoutList){
			if(TextUtils.equals(userId, view.getUserId())){
				index = mLayoutList.indexOf(view);
				break;
			}			
		}
		return index;
	}

	/**
	 * Builds the slot rectangles from the display width and starts in mode 1.
	 */
	private void initMember(Context context) {
		mContext = context;
		mHandler = new Handler(mContext.getMainLooper());
		DisplayMetrics metric = new DisplayMetrics();

		mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;

		mRects = new Rect[SIX];
		setRects();
		mCurrentChildListMode = 1;
	}
	
	/**
	 * width = (screenWidth - 76) / 6, where 76 is the 8 px right margin, the 18 px left margin and
	 * five 10 px gaps. For 1080 px the width is 167: slot 0 spans 905 to 1072, slot 1 spans 728 to
	 * 895, and so on leftward. Slot 5, the close slot, is pinned at 18 to 185. Every slot top is 8
	 * px.
	 */
	private void setRects(){
		int width = (mScreenWidth - 76) / SIX;
		int right = mScreenWidth - 8;
		for (int i = 0; i < SIX; i++) {
			if (i == FIVE) {
				mRects[i] = new Rect(18, 8, 18 + width,
						8 + width);
				right -= width + 10; 
			} else {
				mRects[i] = new Rect(right - width, 8, right, 8 + width);
				right -= width + 10;			
			}
		} 
	}


	/**
	 * Resets every head to the last entry's current margins, then animates each one to its own
	 * slot over 450 ms. This requires no more heads than there are slots. When all have finished,
	 * popup=true zooms the container in and popup=false calls onFinishPopup. The duration is
	 * returned.
	 */
	private int spreadListWithAnim(final boolean popup) {
		final int total = mLayoutList.size();
		int duration = 450;	
		ChatHeadFrameLayout positionTopLayout = mLayoutList.get(mLayoutList.size() - 1);
		LayoutParams params = (LayoutParams) positionTopLayout.getLayoutParams();
		final int rootMarginLeft = params.leftMargin;
		final int rootMarginTop = params.topMargin;		
		Animation.AnimationListener listener = new Animation.AnimationListener() {
			int total2 = total;
			int i = 0;
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				i++;
				if (total2 <= i) {
					if (popup) {
						//抽屉打开
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mContainerView.setVisibility(View.VISIBLE);
								ChatHeadFrameLayout focusUserFrameLayout = getFocusChild();
								Rect currentContainerRect = new Rect(getLeft(), focusUserFrameLayout.getHeight() + 8 + 1,
										getRight(), getBottom());
								ContainerZoomInAnimation zoomInAnim = ContainerZoomInAnimation.create(mContainerView, mBgView,
								 getFocusChildPoint(focusUserFrameLayout), currentContainerRect);
								zoomInAnim.play();
							}
						});
					}else {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (mListener != null) {
									mListener.onFinishPopup();
								}
							}
						});
					}
				}
			}
		};

		for (int i = 0; i < total; i++) {
			Rect rect = mRects[i];
			ChatHeadFrameLayout view = mLayoutList.get(i);
			view.setVisibility(View.VISIBLE);

			params = (LayoutParams) view.getLayoutParams();
			
			// The margins must be set before createTimed, because the ChatHeadMoveAnimation
			// constructor records the current margins as the start point.
			params.setMargins(rootMarginLeft, rootMarginTop, 0, 0);
			view.requestLayout();

			Animation animation = ChatHeadMoveAnimation.createTimed(view,
					rect.top, rect.left, duration, 1.5F);
			animation.setAnimationListener(listener);
			
			view.startAnimation(animation);
		}
		return duration;
	}

	/**
	 * Moves every head onto mParkingPoint over 400 ms. A shared counting listener calls
	 * retractListWithAnim once, after the last head has arrived. Returns the duration.
	 */
	private int shrinkListWithAnim() {
		final int total = mLayoutList.size();
		int duration = 400;
		Animation.AnimationListener listener = new Animation.AnimationListener() {
			int total2 = total;
			int i = 0;
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				i++;
				if (i >= total2) {
					retractListWithAnim();
				}
			}
		};
		for (int i = 0; i < total; i++) {
			ChatHeadFrameLayout view = mLayoutList.get(i);
			
			Animation animation = ChatHeadMoveAnimation.createTimed(view, 
					mParkingPoint.y, mParkingPoint.x, duration, 1.5F);
			animation.setAnimationListener(listener);
			
			view.startAnimation(animation);
		}
		
		return duration;
	}

	/**
	 * Posts a move of the head back to mRects[index] and always returns -1, so the caller's drag
	 * slot is cleared. An index of -1 skips the move.
	 */
	private int backToRectAnim(final ChatHeadFrameLayout child, final int index) {
		if (index != -1) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Rect rect = mRects[index];
					Animation animation = ChatHeadMoveAnimation.create(child, rect.top, rect.left);
					child.startAnimation(animation);
				}
			});
		}
		
		return -1;
	}
	
	
	
	/**
	 * Decides which slot a dragged head owns. When the head passes the centre of a neighbour's
	 * slot, the two swap places in the list, and the neighbour animates into the dragged head's
	 * old slot. The index the dragged head now has is returned. The close head always maps to the
	 * last slot. A head not in the list keeps the previous mBlankIndex.
	 */
	private int computeAnimView(ChatHeadFrameLayout child) {
		if(child == mCloseChatHead){
			return mRects.length - 1;
		}
		
		int pos = mLayoutList.indexOf(child);
		if (pos < 0) {
			return mBlankIndex;
		}
		
		int size = getIndexSize();
		if (pos - 1 >= 0 && pos - 1 < size) {
			ChatHeadFrameLayout leftChild = mLayoutList.get(pos - 1);
			Rect leftRect = mRects[pos - 1];
			int leftCenter = (leftRect.left + leftRect.right) / 2;
			// Lower indexes sit further right. Example with a 1080 px screen: slot 1 is centred at
			// 811, so dragging head 2 until its right edge passes 811 swaps it with head 1.
			if (leftCenter < child.getRight()) {
				mLayoutList.remove(leftChild);
				mLayoutList.add(pos, leftChild);
				startMoveViewAnim(leftChild, mRects[pos], pos);
				return pos - 1;
			}
		}
		
		// Only user heads take part in swaps, since pos + 1 must be below getIndexSize, so the
		// static head never moves.
		if (pos + 1 < size) {
			ChatHeadFrameLayout rightChild = mLayoutList.get(pos + 1);
			Rect rightRect = mRects[pos + 1];
			int rightCenter = (rightRect.left + rightRect.right) / 2;
			if (rightCenter > child.getLeft()) {
				mLayoutList.remove(rightChild);
				mLayoutList.add(pos, rightChild);
				startMoveViewAnim(rightChild, mRects[pos], pos);
				return pos + 1;
			}
		}
		
		mBlankIndex = mLayoutList.indexOf(child);
		return mBlankIndex;
	}

	private void startMoveViewAnim(ChatHeadFrameLayout child, Rect rect, int pos) {
		Animation animation = ChatHeadMoveAnimation.create(child, rect.top, rect.left);
		child.startAnimation(animation);
	}

	/**
	 * In mode 1, a press zooms the container out around the touched head, a move reorders the
	 * heads, and a release settles the head in its slot and zooms the container back in. In mode 0
	 * only a release acts, snapping the head to a screen edge. A release over the close area
	 * removes the head in either mode.
	 */
	@Override
	public void handleTouchEvent(ChatHeadFrameLayout view, MotionEvent event, int action) {  
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (mCurrentChildListMode == 0) {

			} else if (mCurrentChildListMode == 1) {
				ContainerZoomOutAnimation zoomOutAnim = ContainerZoomOutAnimation
						.create(mContainerView, mBgView,
								getFocusChildPoint(view));
				zoomOutAnim.play();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mCurrentChildListMode == 1) {
				mBlankIndex = computeAnimView(view);
			} else if (mCurrentChildListMode == 0) {
				
			}
			break;
		case MotionEvent.ACTION_UP:
			// TBS.Adv.ctrlClicked is called with "Delete" only when the removal succeeded. The
			// drag slot is cleared either way.
			if (view.isInCloseArea()) {
				boolean result = removeItem(mLayoutList.indexOf(view));
				if (result) {
					TBS.Adv.ctrlClicked("WangXin_ChatHead", CT.Button, "Delete");
				}
				mBlankIndex = -1;
			} else if (mCurrentChildListMode == 1) {
				// computeAnimView runs once more so that the final swap is applied before the head
				// is sent back to its slot.
				mBlankIndex = computeAnimView(view);
				mBlankIndex = backToRectAnim(view, mBlankIndex);
				Rect currentContainerRect = new Rect(getLeft(), view.getHeight()
						+ 8, getRight(),
						getBottom());
				ContainerZoomInAnimation zoomInAnim = ContainerZoomInAnimation
						.create(mContainerView, mBgView,
								getFocusChildPoint(view), currentContainerRect);
				zoomInAnim.play();
			} else if (mCurrentChildListMode == 0) {
				computeParkingPoint(view, view.getLeft(), view.getTop());
			}
			break;
		}
	}	

	/**
	 * Clamps the top margin so the head stays inside this view. The head is then parked 20 px past
	 * the nearer side edge. Example: width 1080, head 167, left 700 is at least 540, so x = 1080 -
	 * 167 + 20 = 933. Then the head animates there.
	 */
	private void computeParkingPoint(ChatHeadFrameLayout child, int left, int top) {
		if (child.getHeight() + top > getHeight()) {
			top = getHeight() - child.getHeight();
		} else if (top < 0) {
			top = 0;
		}
		int parkingMargin = 20;
		int x = left < getWidth() / 2 ? -parkingMargin : getWidth() - child.getWidth() + parkingMargin;
		
		mParkingPoint = new Point(x, top);
		toTargetPoint(child, mParkingPoint);
	}
	
	/**
	 * The move is 400 ms with an overshoot tension of 1.5, from the head's current margins.
	 */
	private void toTargetPoint(ChatHeadFrameLayout child, Point targetPoint) {
		Animation animation = ChatHeadMoveAnimation.createTimed(child, targetPoint.y, targetPoint.x, 400,
				1.5F);
		child.startAnimation(animation);
	}

	/**
	 * Copies the point into the existing mParkingPoint and snaps every head there immediately. The
	 * heads are also made visible, with no animation. A null point changes nothing.
	 */
	@Override
	public void setParkingPoint(Point point) {
		if(point == null){
			return;
		}
		mParkingPoint.x = point.x;
		mParkingPoint.y = point.y;
		for (int i = 0, count = mLayoutList.size(); i < count; i++) {
			ChatHeadFrameLayout view = mLayoutList.get(i);
			view.setVisibility(View.VISIBLE);
			LayoutParams params = (LayoutParams) view.getLayoutParams();
			
			params.setMargins(mParkingPoint.x, mParkingPoint.y, 0, 0);
			view.requestLayout();
		}
	}

	/**
	 * The third argument of onIndexChange is 2 for the close head, which is reported at index
	 * mLayoutList.size(), 1 for the static head, and 0 for a user head. The previous focus index
	 * is passed alongside. The close head never takes the focus arrow; any other head does, even
	 * when no listener is set.
	 */
	@Override
	public void onHeadClick(ChatHeadFrameLayout chatHeadFrameLayout) {
		int preFocusIndex = findFocusIndex();
		if (mListener != null) {
			if (chatHeadFrameLayout == mCloseChatHead) {
				mListener.onIndexChange(mLayoutList.size(), preFocusIndex, 2, chatHeadFrameLayout, false);
			if(mCloseChatHead.getTag() != null 
				&& mCloseChatHead.getTag().equals("tbclient")){
				TBS.Adv.ctrlClicked("WangXin_ChatHead", CT.Button, "BackTaobao");
			}else{
				TBS.Adv.ctrlClicked("WangXin_ChatHead", CT.Button, "Back");
			}
			}else if(chatHeadFrameLayout == mLayoutList.get(mLayoutList.size()-1) && !mNoStaticHead) {
				mListener.onIndexChange(mLayoutList.size() - 1, preFocusIndex, 1, chatHeadFrameLayout, false);
			}else {
				int newFocusIndex = mLayoutList.indexOf(chatHeadFrameLayout);
				mListener.onIndexChange(newFocusIndex, preFocusIndex, 0, chatHeadFrameLayout, false);
			}
		}
		if (chatHeadFrameLayout != mCloseChatHead) {
			setArrowPoint(chatHeadFrameLayout);
			TBS.Adv.ctrlClicked("WangXin_ChatHead", CT.Button, "HeadClick");
		}
	}	
	/**
	 * 获得焦点用户的索引
	 * @return
	 */
	private int findFocusIndex(){
		// Returns 0 when no head is focused, which is also the result for an empty list.
		int focusIndex = 0;
		for(ChatHeadFrameLayout view:mLayoutList){
			if(view.IsFocus()){
				focusIndex = mLayoutList.indexOf(view);
				break;
			}
		}
		return focusIndex;
	}

	/**
	 * Returns null for an empty list. Otherwise it returns the focused head's user id, or the
	 * first head's id when none is focused.
	 */
	@Override
	public String findFocusUserId() {
		if(mLayoutList.isEmpty()){
			return null;
		}
		int index = findFocusIndex();
		ChatHeadFrameLayout focusUserFrameLayout = mLayoutList.get(index);
		return focusUserFrameLayout.getUserId();
	}

	/**
	 * An empty id moves focus to the last entry. An id with no matching head leaves the focus
	 * unchanged.
	 */
	@Override
	public void setArrowPoint(String userId) {
		ChatHeadFrameLayout focuhead = null;
		if(!TextUtils.isEmpty(userId)){
			for(ChatHeadFrameLayout child:mLayoutList){
				if(child.getUserId() != null && TextUtils.equals(child.getUserId(), userId)){
					focuhead = child;
					break;
				}
			}
		}else{			
			focuhead = mLayoutList.get(mLayoutList.size()-1);
		}
		if(focuhead != null) {
			setArrowPoint(focuhead);
		}
	}

	/**
	 * The loop does not stop at a match, so if several heads share the id, the last one gets the
	 * text.
	 */
	@Override
	public void setChatHeadText(String userId, String text){
		ChatHeadFrameLayout headLayout = null;
		for(ChatHeadFrameLayout view:mLayoutList){
			if(view.getUserId() != null && TextUtils.equals(view.getUserId(), userId)){
				headLayout = view;
			}
		}
		if(headLayout != null){
			headLayout.setHeadRightText(text);
		}
	}

	/**
	 * Heads with an empty user id are left out, so the result can be shorter than the head list.
	 */
	@Override
	public List<String>getUserList(){
		List<String> userList = new ArrayList<String>();
		for(ChatHeadFrameLayout view:mLayoutList){
			if(!TextUtils.isEmpty(view.getUserId()))
				userList.add(view.getUserId());
		}
		return userList;
	}

	/**
	 * An empty id on either side never matches, so contain("") is always false.
	 */
	@Override
	public boolean contain(String userId){
		boolean resultTag = false;		
		for(ChatHeadFrameLayout view:mLayoutList){
			String currentUserId = view.getUserId();
			if(!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(currentUserId) && TextUtils.equals(userId, currentUserId)){
				resultTag = true;
			}						
		}		
		return resultTag;
	}

	/**
	 * Returns the first head whose id equals the given one, or null for an empty id or no match.
	 */
	@Override
	public View getChildView(String userId) {
        if(!TextUtils.isEmpty(userId)){
            for(ChatHeadFrameLayout view:mLayoutList){
                if(userId.equals(view.getUserId())){
                    return view;
                }
            }
        }
		return null;
	}

	/**
	 * Stores the point for heads added later and passes it to every current head.
	 */
	@Override
	public void setClosePoint(Point closePoint) {
		mClosePoint = closePoint;
		for (ChatHeadFrameLayout chatHeadFrameLayout : mLayoutList) {
			chatHeadFrameLayout.setClosePoint(mClosePoint);
		}
	}

	/**
	 * Adds up each head's unread badge as an integer. Any badge text that does not parse, such as
	 * an empty string, counts as 0 and is ignored.
	 */
	@Override
	public int getChatHeadTotalUnread() {
		int count = 0;
		for(ChatHeadFrameLayout view:mLayoutList){
			TextView unreadTextView = (TextView) view.findViewById(R.id.wx_chathead_unread);
			int unreadCount = 0;
			try {
				unreadCount = Integer.parseInt(unreadTextView.getText().toString());
			} catch (Exception e) {
				//consume
			}
			count += unreadCount;
		}
		return count;
	}
	
	/**
	 * Moves a view by rewriting its top and left layout margins on every frame, so the real layout
	 * position changes along with the drawing. The start margins are read once, in the
	 * constructor.
	 */
	private static class ChatHeadMoveAnimation extends Animation {

		private View view;
		private int targetTop;
		private int targetLeft;
		private int startTop;
		private int startLeft;
		private int deltaTop;
		private int deltaLeft;

		private ChatHeadMoveAnimation(View view, int top, int left) {

			this.view = view;
			this.targetTop = top;
			this.targetLeft = left;

			LayoutParams layoutParams = (LayoutParams) this.view.getLayoutParams();
			this.startTop = layoutParams.topMargin;
			this.startLeft = layoutParams.leftMargin;

			this.deltaTop = this.targetTop - this.startTop;
			this.deltaLeft = this.targetLeft - this.startLeft;
		}

		/**
		 * 400 ms with an overshoot tension of 1.5, so the head passes its target slightly and
		 * settles back.
		 */
		public static final ChatHeadMoveAnimation create(View view, int top, int left) {
			ChatHeadMoveAnimation result = new ChatHeadMoveAnimation(view, top, left);
			result.setDuration(400);
			result.setInterpolator(new OvershootInterpolator(1.5F));

			return result;
		}

		/**
		 * A duration of zero or less falls back to 400 ms. A negative tension uses 1.5, a positive
		 * one is used as given, and 0 sets no interpolator, which leaves Animation's default.
		 */
		public static final ChatHeadMoveAnimation createTimed(View view, int top, int left, long duration, float tension) {
			ChatHeadMoveAnimation result = new ChatHeadMoveAnimation(view, top, left);
			if (duration > 0) {
				result.setDuration(duration);
			} else {
				result.setDuration(400);
			}
			if (tension < 0) {
				result.setInterpolator(new OvershootInterpolator(1.5F));
			} else if (tension > 0) {
				result.setInterpolator(new OvershootInterpolator(tension));
			}

			return result;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			int deltaTop, deltaLeft;
			// This equals start + delta * t. Example: start top -166, target 8, delta 174; at t =
			// 0.5 the top is 8 - 87 = -79. With overshoot, t goes past 1 and the margin briefly
			// passes the target.
			deltaTop = (int) (this.targetTop - this.deltaTop * (1.0F - interpolatedTime));
			deltaLeft = (int) (this.targetLeft - this.deltaLeft * (1.0F - interpolatedTime));

			LayoutParams layoutParams = (LayoutParams) this.view.getLayoutParams();
			layoutParams.setMargins(deltaLeft, deltaTop, 0, 0);
			this.view.requestLayout();
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
		}

	}

	/**
	 * Scales the container up from nothing around the focus point while its alpha rises from 0.5
	 * to 1. The background fades in alongside it.
	 */
	private static class ContainerZoomInAnimation extends Animation {

		private View containerView;
		private View bgView;
		private Point focusPoint;

		private ContainerZoomInAnimation(View containerView, Point focusPoint, Rect rect, View bgView) {
			this.containerView = containerView;
			this.focusPoint = focusPoint;
			this.bgView = bgView;
		}

		/**
		 * 400 ms with an overshoot tension of 1.5, so the container briefly scales past full size.
		 */
		public static final ContainerZoomInAnimation create(View containerView, View bgView, Point focusPoint,Rect rect) {
			ContainerZoomInAnimation result = new ContainerZoomInAnimation(containerView, focusPoint, rect, bgView);
			result.setDuration(400);
			result.setInterpolator(new OvershootInterpolator(1.5F));

			return result;
		}
		
		/**
		 * The background is made visible before its 400 ms fade-in starts, so the fade is seen
		 * from the first frame.
		 */
		public void play(){
			containerView.startAnimation(this);
			bgView.setVisibility(View.VISIBLE);
			AlphaAnimation alphaAnimation = new AlphaAnimation(0F, 1F);
			alphaAnimation.setDuration(400);
			bgView.startAnimation(alphaAnimation);
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Scales linearly with the interpolated time: 0 at the start, 1 at the end. The pivot
			// is the head's bottom-centre from getFocusChildPoint.
			float scale = 0.0F + 1.0F * interpolatedTime;
			
			t.getMatrix().setScale(scale, scale, focusPoint.x, focusPoint.y);
			t.setAlpha(0.5F + 0.5F * interpolatedTime);
			if (interpolatedTime == 1.0F) {
				containerView.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void initialize(int width, int height, int parentWidth,
				int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
		}

	}

	/**
	 * Shrinks the container to nothing around the focus point while its alpha falls from 1 to 0.4.
	 * It hides the container when finished.
	 */
	private static class ContainerZoomOutAnimation extends Animation {

		private View containerView;
		private View bgView;
		private Point focusPoint;

		/**
		 * The constructor takes the background first; create passes its arguments in that order.
		 */
		private ContainerZoomOutAnimation(View bgView, View containerView, Point focusPoint) {
			this.containerView = containerView;
			this.bgView = bgView;
			this.focusPoint = focusPoint;
		}

		/**
		 * 200 ms with no interpolator set, so Animation's default applies.
		 */
		public static final ContainerZoomOutAnimation create(View containerView, View bgView, Point focusPoint) {
			ContainerZoomOutAnimation result = new ContainerZoomOutAnimation(bgView, containerView, focusPoint);
			result.setDuration(200);

			return result;
		}
		
		/**
		 * The background is set GONE right away while a 200 ms fade from 1 to 0 is started on it.
		 */
		public void play(){
			containerView.startAnimation(this);
			bgView.setVisibility(View.GONE);
			AlphaAnimation alphaAnimation = new AlphaAnimation(1F, 0F);
			alphaAnimation.setDuration(200);
			bgView.startAnimation(alphaAnimation);
		}

		/**
		 * Example: at t = 0.5 the scale is 0.5 and the alpha is 1 - 0.3 = 0.7. At t = 1 the
		 * container becomes GONE.
		 */
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			float scale = 1.0F + (-1.0F) * interpolatedTime;
			t.getMatrix().setScale(scale, scale, focusPoint.x, focusPoint.y);
			t.setAlpha(1.0F - 0.6F * interpolatedTime);
			if (interpolatedTime == 1.0F) {
				containerView.setVisibility(View.GONE);
			}
			WxLog.d("ContainerZoomOutAnimimation","interpolatedTime == "+interpolatedTime);

		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
		}

	}
	
}
