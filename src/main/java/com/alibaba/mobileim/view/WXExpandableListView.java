/*
 * Pins a copy of the current group's header over the top of an expandable list, drawn by the list
 * itself rather than added as a child. On each scroll and layout, the first visible row's packed
 * position is turned into a group and child index. getDumyGroupViewState maps that pair to gone,
 * visible or pushed up, and configureDumyGroupView lets the adapter fill the header and slides it
 * upward as the group's last row leaves. mHeaderVisible, set there, decides both whether
 * dispatchDraw paints the header and whether onTouchEvent treats a tap on it as collapsing that
 * group.
 */
package com.alibaba.mobileim.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;


public class WXExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	private View mDumyGroupView;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;
	private boolean mHeaderVisible = false;//DumyGroupview是否可见
	private boolean mForceHideDumyGroupItem = false;//是否强制不展示DumyGroupview，例如笔录列表允许单独删除，点击时DumyGroupview不允许展开
	/**
	 * Starts at -1, matching no state, so the first layout always places the header at the top.
	 */
	private int mOldState = -1;//DumyGroupview的状态
    private OnClickListener mDumyGroupViewClickLisenter;
    /**
     * Both the horizontal and vertical travel between down and up must stay within this many
     * pixels for a touch to count as a tap on the header.
     */
    private static final float FINGER_WIDTH = 20;//手指触摸可移动的距离
    private float mDownX;
    private float mDownY;

	/** the list's adapter: it also draws the pinned group header */
	public interface WXExpandableListViewAdapter extends ExpandableListAdapter {
		void configureDumyGroupView(View groupView, int groupPosition, int childPosition, int alpha);
	}

	private static final int PINNED_HEADER_GONE = 0;// 0x0000 0000 0000 0000
	private static final int PINNED_HEADER_VISIBLE = 1;// 0x0000 0000 0000 0001
	private static final int PINNED_HEADER_PUSHED_UP = 2;// 0x0000 0000 0000 0010
    private static final int MAX_ALPHA = 255;

	private WXExpandableListViewAdapter mAdapter;// 提供物
	/**
	 * Registers itself as its own scroll listener, so onScroll re-checks the header on every
	 * scroll.
	 */
	public WXExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}
	//外部传入的DumyGroupview点击监听器
    public void setOnDumyGroupViewClickLisenter(OnClickListener lisenter) {
        this.mDumyGroupViewClickLisenter = lisenter;
    }
    //外部可控当前状态是否可展示DumyGroupview
    public void setForceHideDumyGroupItem(boolean hide) {
        this.mForceHideDumyGroupItem = hide;
    }
	// 设置当前的DumyGroup View
	public void setDumyGroupView(View view) {
		mDumyGroupView = view;
		if (mDumyGroupView != null) {
			// The header is never attached as a child, so it is kept GONE and only painted by hand
			// in dispatchDraw; the layout request makes onMeasure size it.
			mDumyGroupView.setVisibility(View.GONE);
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);

		// The adapter must implement WXExpandableListViewAdapter, or this cast throws
		// ClassCastException.
		mAdapter = (WXExpandableListViewAdapter) adapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// PinnedHeader的宽度和高度，和Adapter返回的View的宽度高度一样
		if (mDumyGroupView != null) {
			// Measured with the list's own specs, so the header gets the width and height used for
			// hit testing and placement.
			measureChild(mDumyGroupView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mDumyGroupView.getMeasuredWidth();
			mHeaderViewHeight = mDumyGroupView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mAdapter == null)// 那就不管了
			return;
		// 确定当前处于什么状态：gone，visible还是pushedup
		long packedPoint = getExpandableListPosition(getFirstVisiblePosition());
		final int groupPos = ExpandableListView.getPackedPositionGroup(packedPoint);
		int childPos = ExpandableListView.getPackedPositionChild(packedPoint);
		if (groupPos <0) {
			return;
		} else {
			final int state = getDumyGroupViewState(groupPos, childPos);
			//更新PinnedHeader的位置
			if (mDumyGroupView != null && mAdapter != null && state != mOldState) {
				mOldState = state;
				mDumyGroupView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}

			configureDumyGroupView(groupPos, childPos);// 配置其内容
		}

	}
	/**
	 * 改变其内容
	 * @param groupPosition
	 * @param childPosition
	 * */
	public void configureDumyGroupView(int groupPosition, int childPosition) {
		if (mDumyGroupView == null || mAdapter == null || groupPosition < 0
				) {
			return;
		}

		final int state = getDumyGroupViewState(groupPosition, childPosition);
		switch (state) {
            // A collapsed group header is the first row, so nothing is pinned.
            case PINNED_HEADER_GONE: {
                mHeaderVisible = false;
                break;
            }

            case PINNED_HEADER_VISIBLE: {
                mAdapter.configureDumyGroupView(mDumyGroupView, groupPosition, childPosition, MAX_ALPHA);
                // Fully opaque and anchored at y = 0, undoing any earlier push-up offset.
                mDumyGroupView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                mDumyGroupView.requestLayout();
                mDumyGroupView.invalidate();

                mHeaderVisible = true;
                break;
            }

            case PINNED_HEADER_PUSHED_UP: {
                View firstView = getChildAt(0);
                if (firstView == null) {
                    break;
                }
                int bottom = firstView.getBottom();
                int headerHeight = mDumyGroupView.getHeight();
                int y;
                int alpha;
                // E.g. header 60 px tall, first row bottom at 20: y = -40 and alpha = 255 * 20 /
                // 60 = 85, so the header is drawn 40 px higher and fades as the row leaves.
                if (bottom < headerHeight && headerHeight > 0) {
                    y = (bottom - headerHeight);
                    alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
                } else {
                    y = 0;
                    alpha = MAX_ALPHA;
                }
                mAdapter.configureDumyGroupView(mDumyGroupView, groupPosition, childPosition, alpha);
                // Re-layout only when the offset changed, to avoid laying out on every scroll
                // frame.
                if (mDumyGroupView.getTop() != y) {
                    mDumyGroupView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                }
                mHeaderVisible = true;
                break;
            }
        }
        // Applied after the switch, so forcing overrides every state but still leaves the
        // adapter's content up to date.
        if (mForceHideDumyGroupItem)
            mHeaderVisible = false;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			// 分组栏是直接绘制到界面中，而不是加入到ViewGroup中
			drawChild(canvas, mDumyGroupView, getDrawingTime());
		} else if (mDumyGroupView != null)
			mDumyGroupView.setVisibility(View.GONE);
	}
	@Override
    public boolean onTouchEvent(MotionEvent ev) {
	    if (mHeaderVisible) {
	    switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mDownX = ev.getX();
                mDownY = ev.getY();
                // A down inside the header area is consumed so the row under the header does not
                // react.
                if ((mDownX <= mHeaderViewWidth) && (mDownY <= mHeaderViewHeight)) {
                    return true;
                }
                
                break;
            }
            case MotionEvent.ACTION_UP: {
                float upX = ev.getX();
                float upY = ev.getY();
                float deltaX = Math.abs(upX - mDownX);
                //需要对手指抬起位置做监控，因为上下滑时，有可能通过滑动page滚回触点，在非点击的情况下，这里判断touch为dumyview，这种情况下无需展开或者折叠.
                float deltax = Math.abs(upY - mDownY);                
                // Fires only when the finger lifts inside the header and moved at most
                // FINGER_WIDTH on both axes.
                if ((upX <= mHeaderViewWidth) && (upY <= mHeaderViewHeight) && (deltaX <= FINGER_WIDTH) && (deltax <= FINGER_WIDTH)) {                    
                    // The pinned header always belongs to the group of the first visible row, so
                    // that group is collapsed and scrolled to.
                    int groupPosition = ExpandableListView.getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
                    //触摸黏在上面的dumyview，listview收起分组，自己收起
                    collapseGroup(groupPosition);
                    setSelectedGroup(groupPosition);
                    //回调外面需要的操作
                    if (mDumyGroupViewClickLisenter != null)
                        mDumyGroupViewClickLisenter.onClick(mDumyGroupView);
                    
                    return true;    
                }
                
                break;
            }
            case MotionEvent.ACTION_MOVE:
            default:
                break;
        }
	    }
	    // Events with no pointers are rejected before the base list sees them.
	    if (ev.getPointerCount() < 1) {
            return false;
        }
        // If the base handler throws ArrayIndexOutOfBoundsException, the event is logged and still
        // reported as handled.
        boolean result = true;
        try {
            result = super.onTouchEvent(ev);
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e("setting", "ArrayIndexOutOfBoundsException");
        }
        return result;
    }

    /**
     * 根据当前的位置，确定分组栏的位置
     * @param groupPosition
     * @param childPosition
     * @return
     */
    public int getDumyGroupViewState(int groupPosition, int childPosition) {
        if (mAdapter != null) {
            // childPosition is -1 when the first visible row is a group header rather than a
            // child.
            final int childCount = mAdapter.getChildrenCount(groupPosition);// 得到处于这个组群里面的child个数
            // 这里要注意group下面的child是从0开始算的
            if (childPosition == childCount - 1 && (childPosition != -1 || isGroupExpanded(groupPosition))) {// 如果现在 处于该组群的最后一个child，分组栏被上顶
                return PINNED_HEADER_PUSHED_UP;
            } else if (childPosition != -1 || isGroupExpanded(groupPosition)) {// 在该组群里面，并且该组群是展开的，分组栏设置为visible
                return PINNED_HEADER_VISIBLE;
            }
        }
        // childposition=-1
        return PINNED_HEADER_GONE;
    }

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {
		if (firstVisibleItem == 0 && visibleItemCount == 0 && totalItemCount == 0) {
			// 空的list view,不需任何操作
		} else {
		    long packedPoint = getExpandableListPosition(firstVisibleItem);
		    final int group = ExpandableListView.getPackedPositionGroup(packedPoint);
        int child = ExpandableListView.getPackedPositionChild(packedPoint);
			configureDumyGroupView(group, child);
			// At the very top the real first group header is on screen, so the pinned copy would
			// only duplicate it.
			if (firstVisibleItem == 0)
				mHeaderVisible = false;
			// 有可能展开就可视了，例如group1+2可视，group的+不可视。但展开一个group（因为+变成了-）就会导致其后面的group不可视了。
		}
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
	}
}
