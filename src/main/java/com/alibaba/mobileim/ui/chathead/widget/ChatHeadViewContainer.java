/*
 * Declares the contract for a container that shows chat heads as a list, which pops up from and
 * retracts to a parking point. The list sits alongside a static head and a close view, and the
 * container takes each head's drag events through handleTouchEvent. Listeners are told about
 * shrink, popup, deletion and index changes.
 */
package com.alibaba.mobileim.ui.chathead.widget;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

public interface ChatHeadViewContainer {
	public static final int CHATHEAD_VIEW = 0;
	public static final int STATIC_VIEW = CHATHEAD_VIEW + 1;
	/**
	 * Evaluates to 0 + 1 + 1 = 2, following CHATHEAD_VIEW 0 and STATIC_VIEW 1.
	 */
	public static final int CLOST_VIEW = CHATHEAD_VIEW + STATIC_VIEW + 1;

	public static final int MAX_CHILD_COUNT = 4;
	/**
	 * List modes: 1 when popped up, 0 when retracted.
	 */
	public static final int POPUP_LIST_MODE = 1;
	public static final int RETRACT_LIST_MODE = 0;
	/**
	 * Drag action codes 0, 1 and 2 for start, drop and move.
	 */
	public static final int ACTION_DRAG_START = 0;
	public static final int ACTION_DRAG_DROP = 1;
	public static final int ACTION_DRAG_MOVE = 2;
	public static final int containerViewMargin = 1;
	public static final int lastLeftMargin = 18;
	public static final int STATIC_VIEW_COUNT = 1;
	public static final int CLOSE_VIEW_COUNT = 1; // 最后一个close view
	public static final int fristRightMargin = 8;
	public static final int eachRightMargin = 10;
	public static final int eachTopMargin = 8;

	public int getCurrentChatHeadStatus();

	
	public void setChatHeadText(String headText, String uid);
	public void setArrowPoint(String userId);
	public void setClosePoint(Point point);

	public void setParkingPoint(Point point);
	

	public void popupListFromParkingPoint();
	
	public void setListener(IChatHeadViewContainerListener listener);

	public List<String> getUserList();

	public int getChatHeadTotalUnread();

	public String findFocusUserId();

	public int getIndexSize();

	public void retractList(Point point);

	/**
	 * 移除静态chathead
	 * @return 是否成功
	 */
	public boolean removeStaticChatHead();
	public void requestLayout();
	public ChatHeadFrameLayout getStaticChatHead();

	public boolean removeItem(String userId);

	public boolean removeItem(int position);

	public void popupList();

	public void retractList();

	public void initViewItems(List<ChatHeadFrameLayout> listChatHead,
			ChatHeadFrameLayout closeView, LinearLayout items,
			View staticChathead);

	public void setVisibility(int visibility);
	
	public boolean addItemToBottomWithAnim(ChatHeadFrameLayout masterChathead, String userid, boolean isShrink);
	
	public View getChildView(String userID);
	public boolean contain(String uid);
	/**
	 * Takes the same arguments as ChatHeadsListener.onChatHeadsTouchEvent, so each head's drag
	 * events can be forwarded here.
	 */
	public void handleTouchEvent(ChatHeadFrameLayout view, MotionEvent event,int action);

	public static interface IChatHeadViewContainerListener {
		/**
		 * Sentinel index value of -1.
		 */
		public static final int INVALID_INDEX = -1;

		void onFinishShrink();

		void onFinishPopup();

		void onDeleteHead(View view, String uid);

		/**
		 * oldIndex和newIndex都是左边开始位置，固定下标
		 * @param oldIndex
		 * @param newIndex
		 * @param currentCount
		 * @param view
		 * @param isFling
		 */
		void onIndexChange(int oldIndex, int newIndex, int currentCount, View view,boolean isFling);

		void onStartShrink();

	}
}
