/*
 * Finds which list row and which horizontal card in a row take up the most screen space, so
 * callers can act on that one item. calculateMostVisibleItem scores each child with
 * getVisibilityPercents and stores the winning view and index in fields that the getters return
 * later. getHorizontalMostVisibleView finds the first visible child of a horizontal layout, weighs
 * it against the next child, and returns a holder for that card's video views. As a side effect it
 * records the chosen index. State carries over from one call to the next, so the getters report
 * the most recent result.
 */
package com.alibaba.mobileim.questions.home;

import android.graphics.Rect;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxCustomNetworkImageView;

public class ComplexListViewItemActiveCalculator {
    /**
     * Set by calculateMostVisibleItem only when a child scores above zero, so a pass where every
     * child scores zero leaves the previous winner in place.
     */
    private View mCurrentMostVisibleItemView;
    private int mCurrentMostVisiblePosition;
    /**
     * Written only by findViewByPosition, even when that call returns null for an unsupported
     * index.
     */
    private int mCurrentMostVisibleHorizontalPosition;
    /**
     * One rect is reused by every getVisibilityPercents call to avoid an allocation per child. Its
     * contents are overwritten on each call.
     */
    private final Rect mCurrentViewRect = new Rect();

    /**
     * The indices are child indices passed to getChildAt and the range is inclusive. Because the
     * test is strict, the first of two equally visible items wins.
     */
    public void calculateMostVisibleItem(ViewGroup listView, int indexOfFirstVisibleItem, int indexOfLastVisibleItem) {
        int mostVisiblePercents = 0;

        for (int i = indexOfFirstVisibleItem; i <= indexOfLastVisibleItem; i++) {
            View item = listView.getChildAt(i);

            if (item != null) {
                int visibiltyPercents = getVisibilityPercents(item);

                if (visibiltyPercents > mostVisiblePercents) {
                    mostVisiblePercents = visibiltyPercents;
                    mCurrentMostVisibleItemView = item;
                    mCurrentMostVisiblePosition = i;

                }
            }
        }
    }

    public int getCurrentMostVisiblePosition() {
        return mCurrentMostVisiblePosition;
    }

    public View getCurrentMostVisibleItemView() {
        return mCurrentMostVisibleItemView;
    }

    /**
     * Returns a truncated percentage from 0 to 100. For example, with height 200 and a local
     * visible rect whose top is 50, the result is (200-50)*100/200 = 75. A fully shown view keeps
     * the default of 100.
     */
    public int getVisibilityPercents(final View view) {
        int percents = 100;

        view.getLocalVisibleRect(mCurrentViewRect);

        final int height = view.getHeight();

        // A zero height counts as invisible and avoids dividing by zero.
        if (height == 0) {
            percents = 0;
        } else if (viewIsPartiallyHiddenTop()) {
            // view is partially hidden behind the top edge
            percents = (height - mCurrentViewRect.top) * 100 / height;
        } else if (viewIsPartiallyHiddenBottom(height)) {
            // Clipped at the bottom: with height 200 and a visible bottom of 120, the result is
            // 120*100/200 = 60.
            percents = mCurrentViewRect.bottom * 100 / height;
        }

        return percents;
    }

    /**
     * A bottom of 0 or less is not treated as partial here, so such a view falls through and keeps
     * 100.
     */
    private boolean viewIsPartiallyHiddenBottom(int height) {
        return mCurrentViewRect.bottom > 0 && mCurrentViewRect.bottom < height;
    }

    private boolean viewIsPartiallyHiddenTop() {
        return mCurrentViewRect.top > 0;
    }

    public int getCurrentMostVisibleHorizontalPosition(){
        return mCurrentMostVisibleHorizontalPosition;
    }

    /**
     * scoll is the container's horizontal scroll offset. Subtracting it from each child's hit rect
     * gives edges relative to the visible area. The first child whose right edge passes the left
     * edge of the viewport is chosen. Example: scoll 300 and a child spanning 0 to 400 give left 0
     * and right 100, so dis is 100. The method returns null when the layout is null or no child
     * qualifies.
     */
    public QuestionVideoHolder getHorizontalMostVisibleView(LinearLayout layout , int scoll) {
        if (layout != null) {
            Rect mHitRect = new Rect();
            boolean hasView = false;
            int dis = 0;
            int index = -1;
            for (int i = 0, len = layout.getChildCount(); i < len; i++) {
                View view = layout.getChildAt(i);
                Rect hitRect = mHitRect;
                view.getHitRect(hitRect);
                int visibleLeft = hitRect.left - scoll;
                int visibleRight = hitRect.right - scoll;
                int left = visibleLeft < 0 ? 0 : visibleLeft;
                int right = visibleRight < 0 ? 0 : visibleRight;
                dis = right - left;
                // Only the left edge of the viewport is checked, so the first child that reaches
                // past it is taken without comparing it to the others.
                if (dis > 0) {
                    index = i;
                    hasView = true;
                    break;
                }
            }
            if (hasView) {
                if (index + 1 < layout.getChildCount()) {
                    View nextView = layout.getChildAt(index + 1);
                    Rect nextViewRect = new Rect();
                    nextView.getLocalVisibleRect(nextViewRect);
                    int nextDis = 0;
                    // A next child that is not VISIBLE counts as width 0, so the current child
                    // wins. On a tie, the current child also wins because of the >= test.
                    if (nextView.getVisibility() == View.VISIBLE) {
                        nextDis = nextViewRect.right - nextViewRect.left;
                    }
                    if (dis >= nextDis) {
                        return findViewByPosition(layout, index);
                    } else {
                        return findViewByPosition(layout, index + 1);
                    }
                } else {
                    return findViewByPosition(layout, index);
                }
            }
        }
        return null;
    }

    /**
     * view is the horizontal layout. Slots 0 to 2 map to fixed view ids, and any other position
     * returns null, although the position is still recorded first.
     */
    private QuestionVideoHolder findViewByPosition(View view , int position){
        mCurrentMostVisibleHorizontalPosition = position;
        WxLog.d("test" , "mCurrentMostVisibleHorizontalPosition:"+mCurrentMostVisibleHorizontalPosition);
        QuestionVideoHolder questionVideoHolder = new QuestionVideoHolder();
        switch (position){
            case 0:
                questionVideoHolder.questionVideoTv = (TextureView)view.findViewById(R.id.question_video_tv1);
                questionVideoHolder.questionVideoProgress = (ProgressBar)view.findViewById(R.id.question_video_progress1);
                questionVideoHolder.questionVideoCoverIv = (WxCustomNetworkImageView)view.findViewById(R.id.question_video_cover_iv1);
                questionVideoHolder.questionVideoPlayIv = (ImageView)view.findViewById(R.id.question_video_play_iv1);
                break;
            case 1:
                questionVideoHolder.questionVideoTv = (TextureView)view.findViewById(R.id.question_video_tv2);
                questionVideoHolder.questionVideoProgress = (ProgressBar)view.findViewById(R.id.question_video_progress2);
                questionVideoHolder.questionVideoCoverIv = (WxCustomNetworkImageView)view.findViewById(R.id.question_video_cover_iv2);
                questionVideoHolder.questionVideoPlayIv = (ImageView)view.findViewById(R.id.question_video_play_iv2);
                break;
            case 2:
                questionVideoHolder.questionVideoTv = (TextureView)view.findViewById(R.id.question_video_tv3);
                questionVideoHolder.questionVideoProgress = (ProgressBar)view.findViewById(R.id.question_video_progress3);
                questionVideoHolder.questionVideoCoverIv = (WxCustomNetworkImageView)view.findViewById(R.id.question_video_cover_iv3);
                questionVideoHolder.questionVideoPlayIv = (ImageView)view.findViewById(R.id.question_video_play_iv3);
                break;
            default:
                questionVideoHolder = null;
        }
        return questionVideoHolder;
    }

}
