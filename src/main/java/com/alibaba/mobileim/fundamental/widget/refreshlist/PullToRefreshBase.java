/*
 * Stacks a header, the scrolling view T and a footer in a column, and uses negative padding to
 * keep the header and footer out of sight at rest. onInterceptTouchEvent takes a vertical drag
 * that starts at T's top or end. pullEvent then scrolls the whole layout by half the finger's
 * travel and switches between the pull and release states once the header or footer height is
 * passed. Lifting the finger in the release state moves to refreshing and calls a listener;
 * onRefreshComplete or resetHeadLayout scrolls back and resets. mState and mCurrentMode together
 * decide which label each LoadingLayout shows.
 */
package com.alibaba.mobileim.fundamental.widget.refreshlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A vertical layout around a scrolling view T: pulling T down past its top (or up past its end)
 * shows a header (footer) and, once released far enough, starts a refresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Which directions a pull may start in; BOTH allows either.
     */
    public enum Mode {
        PULL_DOWN_TO_REFRESH, PULL_UP_TO_REFRESH, BOTH;

        public boolean canPullDown() {
            return this == PULL_DOWN_TO_REFRESH || this == BOTH;
        }

        public boolean canPullUp() {
            return this == PULL_UP_TO_REFRESH || this == BOTH;
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnRefreshListener2 {
        void onPullDownToRefresh();

        void onPullUpToRefresh();
    }

    /**
     * The layout moves half as far as the finger: a 150 px pull scrolls 75 px.
     */
    private static final float FRICTION = 2.0f;
    /**
     * States shown by the labels; only STATE_RELEASE at the end of a drag starts a refresh.
     */
    private static final int STATE_RESET = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    private T mRefreshableView;
    private final LoadingLayout mHeader;
    private final LoadingLayout mFooter;
    private int mHeaderHeight;
    private int mFooterHeight;
    /**
     * mMode holds the allowed directions, while mCurrentMode holds the direction of the current or
     * last pull, which picks the layout that scrolls and shows the state.
     */
    private Mode mMode = Mode.PULL_DOWN_TO_REFRESH;
    private Mode mCurrentMode = Mode.PULL_DOWN_TO_REFRESH;
    private int mState = STATE_RESET;
    private boolean mPullToRefreshEnabled = true;
    /**
     * Blocks only pulling down; pulling up is checked without it.
     */
    private boolean mDisableRefresh;
    /**
     * While true and refreshing, this layout takes every touch, so T can neither scroll nor be
     * tapped.
     */
    private boolean mDisableScrollingWhileRefreshing = true;
    private boolean mIsBeingDragged;
    /**
     * Y of the touch down; pullEvent measures the pull from here, including the slop travelled
     * before the drag was intercepted.
     */
    private float mInitialY;
    private float mLastY;
    private float mLastX;
    private final int mTouchSlop;
    private OnRefreshListener mOnRefreshListener;
    private OnRefreshListener2 mOnRefreshListener2;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new LoadingLayout(context);
        mFooter = new LoadingLayout(context);
        // The order of the addView calls puts the header above T and T above the footer; T gets
        // height 0 with weight 1 so it fills whatever the header and footer leave.
        addView(mHeader, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(mFooter, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Measured unconstrained now, before any layout, so the padding and the refresh scroll can
        // use the natural heights.
        mHeaderHeight = measureHeight(mHeader);
        mFooterHeight = measureHeight(mFooter);
        // Negative padding places the header above the top edge and the footer below the bottom
        // one; scrolling to a negative y brings the header in, and a positive y brings the footer
        // in.
        setPadding(0, -mHeaderHeight, 0, -mFooterHeight);
    }

    /**
     * Called from the constructor, before a subclass's own field initializers have run.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    private static int measureHeight(View view) {
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public int getHeaderHeight() {
        return mHeaderHeight;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public Mode getMode() {
        return mMode;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2 listener) {
        mOnRefreshListener2 = listener;
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        mPullToRefreshEnabled = enabled;
    }

    public boolean isPullToRefreshEnabled() {
        return mPullToRefreshEnabled;
    }

    /**
     * Pulling down no longer refreshes, e.g. when there is nothing more to load.
     */
    public void setDisableRefresh(boolean disable) {
        mDisableRefresh = disable;
    }

    public void setDisableScrollingWhileRefreshing(boolean disable) {
        mDisableScrollingWhileRefreshing = disable;
    }

    public void setDisableLoadingImage(boolean disable) {
        mHeader.mProgress.setVisibility(disable ? View.GONE : View.VISIBLE);
        mFooter.mProgress.setVisibility(disable ? View.GONE : View.VISIBLE);
    }

    /**
     * Whether the labels and progress of the header and footer are shown.
     */
    public void setShowIndicator(boolean show) {
        // Only the label column is hidden; the progress bar keeps its own visibility.
        mHeader.mIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        mFooter.mIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setPullLabel(String label) {
        setPullLabel(label, Mode.BOTH);
    }

    public void setPullLabel(String label, Mode mode) {
        // Labels are stored on the chosen layouts and then shown at once for the current state.
        for (LoadingLayout layout : layouts(mode)) {
            layout.mPullLabel = label;
        }
        refreshLabels();
    }

    public void setReleaseLabel(String label) {
        setReleaseLabel(label, Mode.BOTH);
    }

    public void setReleaseLabel(String label, Mode mode) {
        for (LoadingLayout layout : layouts(mode)) {
            layout.mReleaseLabel = label;
        }
        refreshLabels();
    }

    public void setRefreshingLabel(String label) {
        setRefreshingLabel(label, Mode.BOTH);
    }

    public void setRefreshingLabel(String label, Mode mode) {
        for (LoadingLayout layout : layouts(mode)) {
            layout.mRefreshingLabel = label;
        }
        refreshLabels();
    }

    public void setLastUpdatedLabel(CharSequence label) {
        // Only the header has this sub-label; null or empty text hides it.
        mHeader.mSubText.setText(label);
        mHeader.mSubText.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
    }

    private LoadingLayout[] layouts(Mode mode) {
        switch (mode) {
            case PULL_DOWN_TO_REFRESH:
                return new LoadingLayout[]{mHeader};
            case PULL_UP_TO_REFRESH:
                return new LoadingLayout[]{mFooter};
            default:
                return new LoadingLayout[]{mHeader, mFooter};
        }
    }

    private void refreshLabels() {
        // Only the layout of the current pull direction follows mState; the other one stays at its
        // pull label.
        mHeader.update(mCurrentMode == Mode.PULL_DOWN_TO_REFRESH ? mState : STATE_PULL);
        mFooter.update(mCurrentMode == Mode.PULL_UP_TO_REFRESH ? mState : STATE_PULL);
    }

    public boolean isRefreshing() {
        return mState == STATE_REFRESHING;
    }

    public boolean isBeingDragged() {
        return mIsBeingDragged;
    }

    /**
     * Shows the header as refreshing without calling the listener, for a load that the caller
     * started itself.
     */
    public void setStartRefreshing() {
        // Scrolls by exactly the header height so the header is fully shown in the refreshing
        // state.
        mCurrentMode = Mode.PULL_DOWN_TO_REFRESH;
        setState(STATE_REFRESHING);
        scrollTo(0, -mHeaderHeight);
    }

    public void setStartRefreshingOver() {
        resetHeadLayout();
    }

    /**
     * Hides the header and footer and returns them to their first state.
     */
    public void resetHeadLayout() {
        // Clearing the drag flag keeps a later move from continuing a pull that has ended.
        mIsBeingDragged = false;
        setState(STATE_RESET);
        scrollTo(0, 0);
    }

    /**
     * Ends a refresh; with showToast, tells the user whether it succeeded.
     */
    public void onRefreshComplete(boolean showToast, boolean success) {
        if (showToast) {
            Toast.makeText(getContext(), success ? "刷新成功" : "刷新失败", Toast.LENGTH_SHORT).show();
        }
        Mode mode = mCurrentMode;
        // The hook runs after the layout has scrolled back, and it gets the direction of the pull
        // that ended.
        resetHeadLayout();
        onRefreshFinished(mode);
    }

    /**
     * Called when a refresh that was pulled in mode has ended.
     */
    protected void onRefreshFinished(Mode mode) {
    }

    private void setState(int state) {
        mState = state;
        refreshLabels();
    }

    private boolean isReadyForPullDown() {
        // canScrollVertically(-1) returning false means T is at its top; for pull up, (1)
        // returning false means T is at its end.
        return mMode.canPullDown() && !mDisableRefresh && !mRefreshableView.canScrollVertically(-1);
    }

    private boolean isReadyForPullUp() {
        return mMode.canPullUp() && !mRefreshableView.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mPullToRefreshEnabled) {
            return false;
        }
        // While refreshing with scrolling disabled, the gesture is taken so it never reaches T.
        if (isRefreshing() && mDisableScrollingWhileRefreshing) {
            return true;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            // A new gesture: the pull origin and the slop reference both start at the touch point.
            mLastY = mInitialY = event.getY();
            mLastX = event.getX();
            mIsBeingDragged = false;
        } else if (action == MotionEvent.ACTION_MOVE && !isRefreshing()) {
            float dy = event.getY() - mLastY;
            float dx = event.getX() - mLastX;
            // The slop test and the vertical-dominance test compare against the last recorded
            // point, and that point moves on once they pass even if the direction cannot pull.
            // Example: with a slop of 8, a 10 px downward move while T is at its top sets
            // PULL_DOWN_TO_REFRESH and intercepts.
            if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                if (dy > 0 && isReadyForPullDown()) {
                    mCurrentMode = Mode.PULL_DOWN_TO_REFRESH;
                    mIsBeingDragged = true;
                } else if (dy < 0 && isReadyForPullUp()) {
                    mCurrentMode = Mode.PULL_UP_TO_REFRESH;
                    mIsBeingDragged = true;
                }
                mLastY = event.getY();
                mLastX = event.getX();
            }
        }
        // Once true, later events of this gesture go to onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mPullToRefreshEnabled) {
            return false;
        }
        if (isRefreshing() && mDisableScrollingWhileRefreshing) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = mInitialY = event.getY();
                // Accepts the down only when a pull could start; otherwise the gesture passes on
                // to the parent.
                return isReadyForPullDown() || isReadyForPullUp();
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged) {
                    mLastY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // Whether the event is UP or CANCEL, the state decides: past the threshold a
                    // refresh starts, otherwise the layout scrolls back.
                    if (mState == STATE_RELEASE) {
                        startRefresh();
                    } else {
                        resetHeadLayout();
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private void pullEvent() {
        int scroll;
        int height;
        if (mCurrentMode == Mode.PULL_DOWN_TO_REFRESH) {
            // For pulling down the offset is capped at 0, so moving back above the start point
            // never shows the footer; a finger 150 px below mInitialY gives round(-150 / 2) = -75.
            scroll = Math.round(Math.min(mInitialY - mLastY, 0) / FRICTION);
            height = mHeaderHeight;
        } else {
            // The mirror case for pulling up allows positive offsets only.
            scroll = Math.round(Math.max(mInitialY - mLastY, 0) / FRICTION);
            height = mFooterHeight;
        }
        scrollTo(0, scroll);
        // At zero offset the state is left as it is.
        if (scroll != 0) {
            // Past the header or footer height the label switches to release; with a height of 60,
            // -75 gives STATE_RELEASE and -50 gives STATE_PULL.
            int state = Math.abs(scroll) > height ? STATE_RELEASE : STATE_PULL;
            // Set only on a change, so the labels are not rewritten on every move.
            if (state != mState) {
                setState(state);
            }
        }
    }

    private void startRefresh() {
        setState(STATE_REFRESHING);
        // Holds the header or footer fully in view while refreshing.
        scrollTo(0, mCurrentMode == Mode.PULL_DOWN_TO_REFRESH ? -mHeaderHeight : mFooterHeight);
        // When both listeners are set, only OnRefreshListener is called.
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh();
        } else if (mOnRefreshListener2 != null) {
            if (mCurrentMode == Mode.PULL_DOWN_TO_REFRESH) {
                mOnRefreshListener2.onPullDownToRefresh();
            } else {
                mOnRefreshListener2.onPullUpToRefresh();
            }
        }
    }

    /**
     * The header or footer: a progress bar, a label that follows the pull state, and a sub-label.
     */
    private static class LoadingLayout extends LinearLayout {
        final ProgressBar mProgress;
        final TextView mText;
        final TextView mSubText;
        final LinearLayout mIndicator;
        String mPullLabel = "下拉刷新";
        String mReleaseLabel = "释放立即刷新";
        String mRefreshingLabel = "正在刷新…";

        LoadingLayout(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            // 10 dp of padding above and below, converted to pixels.
            int padding = Math.round(10 * context.getResources().getDisplayMetrics().density);
            setPadding(0, padding, 0, padding);
            mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            mProgress.setVisibility(View.INVISIBLE);
            addView(mProgress);
            mIndicator = new LinearLayout(context);
            mIndicator.setOrientation(VERTICAL);
            mIndicator.setGravity(Gravity.CENTER);
            mText = new TextView(context);
            mText.setText(mPullLabel);
            mIndicator.addView(mText);
            mSubText = new TextView(context);
            mSubText.setVisibility(View.GONE);
            mIndicator.addView(mSubText);
            addView(mIndicator);
        }

        void update(int state) {
            if (state == STATE_REFRESHING) {
                mText.setText(mRefreshingLabel);
                // update only switches between VISIBLE and INVISIBLE, so a bar set to GONE by
                // setDisableLoadingImage stays hidden through every state.
                if (mProgress.getVisibility() == View.INVISIBLE) {
                    mProgress.setVisibility(View.VISIBLE);
                }
            } else {
                mText.setText(state == STATE_RELEASE ? mReleaseLabel : mPullLabel);
                if (mProgress.getVisibility() == View.VISIBLE) {
                    mProgress.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
