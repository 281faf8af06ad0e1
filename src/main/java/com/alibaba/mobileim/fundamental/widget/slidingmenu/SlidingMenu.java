/*
 * Keeps two full-size frames: a menu frame laid out against the right edge at the menu width, and
 * a content frame whose X translation slides it left over that menu. onInterceptTouchEvent decides
 * from the down point (canStartDrag) and the first clear horizontal move whether to take a
 * gesture. onTouchEvent then moves the content with the finger and, on release, animates it open
 * or shut through slideTo. mMenuShowing is set when a slide begins; listeners hear of opening at
 * its start and of opened or closed at an uncanceled end. A second finger can hand the whole touch
 * stream to an OnTouchEventListener.
 */
package com.alibaba.mobileim.fundamental.widget.slidingmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A content view above a menu that lies behind it on the right: dragging the content to the left,
 * or showMenu(), slides it away and shows the menu. Views added to this layout directly lie on top
 * of both.
 */
public class SlidingMenu extends FrameLayout {

    /**
     * Where a drag may start while the menu is closed: only in the right margin strip, anywhere,
     * or never.
     */
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    /**
     * Slide animation length in milliseconds.
     */
    private static final int ANIMATION_DURATION = 250;
    /**
     * Width in dp of the right-edge strip used in TOUCHMODE_MARGIN.
     */
    private static final int MARGIN_DP = 48;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    public interface OnTouchAllowedListener {
        /**
         * @return whether this touch may start dragging the content
         */
        boolean onThisTouchAllowed(MotionEvent event);
    }

    /**
     * Takes the touches over once a second finger comes down and OnMultiTouchDown returns true,
     * until the menu's intercept is turned off again.
     */
    public interface OnTouchEventListener {
        boolean OnTouchEvent(MotionEvent event);

        boolean OnMultiTouchDown(MotionEvent event);
    }

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    /**
     * Visible views in this list keep a drag from starting on them.
     */
    private final List<View> mIgnoredViews = new ArrayList<View>();
    private final int mTouchSlop;
    private final int mMargin;
    private int mBehindOffset;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private boolean mSlidingEnabled = true;
    /**
     * Once true, intercepting and touch handling hand every event to mTouchEventListener; only
     * setIntercept(false) clears it.
     */
    private boolean mIntercept;
    private boolean mMenuShowing;
    private boolean mIsBeingDragged;
    /**
     * Set when the current gesture can no longer start a drag; cleared on each down.
     */
    private boolean mIsUnableToDrag;
    private float mInitialX;
    private float mInitialY;
    /**
     * Content translation when the drag began, so dragging continues from wherever an animation or
     * earlier state left the content.
     */
    private float mStartTranslation;
    private ValueAnimator mAnimator;
    private OnOpenListener mOnOpenListener;
    private OnOpenedListener mOnOpenedListener;
    private OnClosedListener mOnClosedListener;
    private OnTouchAllowedListener mOnTouchAllowedListener;
    private OnTouchEventListener mTouchEventListener;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 48 dp in pixels, truncated; at density 3 it is 144.
        mMargin = (int) (MARGIN_DP * context.getResources().getDisplayMetrics().density);
        mBehind = new FrameLayout(context);
        mBehind.setVisibility(INVISIBLE);
        // Added first through super.addView, the menu lies below the content and below anything
        // added later.
        super.addView(mBehind, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mAbove = new FrameLayout(context);
        super.addView(mAbove, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setContent(View view) {
        mAbove.removeAllViews();
        mAbove.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        mBehind.removeAllViews();
        mBehind.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The width of the content that stays in sight while the menu is shown.
     */
    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        requestLayout();
    }

    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    /**
     * While set, every touch goes to the OnTouchEventListener.
     */
    public void setIntercept(boolean intercept) {
        mIntercept = intercept;
    }

    public void addIgnoredView(View view) {
        if (!mIgnoredViews.contains(view)) {
            mIgnoredViews.add(view);
        }
    }

    public void removeIgnoredView(View view) {
        mIgnoredViews.remove(view);
    }

    public void setOnOpenListener(OnOpenListener listener) {
        mOnOpenListener = listener;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOnOpenedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mOnClosedListener = listener;
    }

    public void setOnTouchAllowedListener(OnTouchAllowedListener listener) {
        mOnTouchAllowedListener = listener;
    }

    public void setTouchEventListener(OnTouchEventListener listener) {
        mTouchEventListener = listener;
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int menuWidth = getMenuWidth();
        // The menu frame gets exactly the menu width and the full height.
        mBehind.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        // The menu sits flush with the right edge; with a width of 1080 and an offset of 200 it
        // spans x 200 to 1080.
        mBehind.layout(width - getMenuWidth(), 0, width, bottom - top);
        // Re-layout snaps the content to the open or closed position for the current menu width.
        mAbove.setTranslationX(mMenuShowing ? -getMenuWidth() : 0);
    }

    private int getMenuWidth() {
        // Measured width less the offset, never below 0; 1080 minus 200 gives 880.
        return Math.max(0, getMeasuredWidth() - mBehindOffset);
    }

    public void showMenu() {
        // onOpen fires only when the menu was closed, but the slide runs either way.
        if (mOnOpenListener != null && !mMenuShowing) {
            mOnOpenListener.onOpen();
        }
        slideTo(true);
    }

    public void showContent() {
        slideTo(false);
    }

    private void slideTo(final boolean open) {
        // Cancelling marks the old animation canceled, so its end listener calls no one.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Set when the slide starts, so isMenuShowing reports the target during the animation.
        mMenuShowing = open;
        mBehind.setVisibility(VISIBLE);
        // Starts from the current translation, so an interrupted slide or a released drag
        // continues without a jump.
        mAnimator = ValueAnimator.ofFloat(mAbove.getTranslationX(), open ? -getMenuWidth() : 0);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAbove.setTranslationX((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // A flag for each animation: cancel also ends the animation, and this flag turns that
            // end into a no-op.
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCanceled) {
                    return;
                }
                if (open) {
                    if (mOnOpenedListener != null) {
                        mOnOpenedListener.onOpened();
                    }
                } else {
                    // The menu is hidden only after a close has finished.
                    mBehind.setVisibility(INVISIBLE);
                    if (mOnClosedListener != null) {
                        mOnClosedListener.onClosed();
                    }
                }
            }
        });
        mAnimator.start();
    }

    private boolean isInIgnoredView(MotionEvent ev) {
        Rect rect = new Rect();
        int[] location = new int[2];
        for (View view : mIgnoredViews) {
            if (view.getVisibility() != VISIBLE) {
                continue;
            }
            // Compared in screen coordinates, since the ignored views may sit anywhere below this
            // layout.
            view.getLocationOnScreen(location);
            rect.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
            if (rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }

    private boolean canStartDrag(MotionEvent ev) {
        if (!mSlidingEnabled || isInIgnoredView(ev)) {
            return false;
        }
        if (mMenuShowing) {
            // While open, only a touch on the strip of content left of the menu may drag; with a
            // width of 1080 and a menu of 880 that means x below 200.
            return ev.getX() < getWidth() - getMenuWidth();
        }
        // While closed, the touch mode decides first, and then the optional listener has the last
        // word.
        if (mTouchModeAbove == TOUCHMODE_NONE
                || (mTouchModeAbove == TOUCHMODE_MARGIN && ev.getX() < getWidth() - mMargin)) {
            return false;
        }
        return mOnTouchAllowedListener == null || mOnTouchAllowedListener.onThisTouchAllowed(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mIntercept) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                mIsBeingDragged = false;
                // Decided once per gesture, from the down point.
                mIsUnableToDrag = !canStartDrag(ev);
                if (mMenuShowing && !mIsUnableToDrag) {
                    // Taking the down on the visible content strip keeps the content's children
                    // from getting the tap, which instead closes the menu on release.
                    return true;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only while closed; after this, every event goes to the listener.
                if (!mMenuShowing && mTouchEventListener != null && mTouchEventListener.OnMultiTouchDown(ev)) {
                    mIntercept = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsUnableToDrag && !mIsBeingDragged) {
                    float dx = ev.getX() - mInitialX;
                    float dy = ev.getY() - mInitialY;
                    // The move must be more horizontal than vertical and beyond the slop; a move
                    // the wrong way (right while closed, left while open), or a mostly vertical
                    // one, gives up the gesture.
                    if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                        if (mMenuShowing ? dx > 0 : dx < 0) {
                            startDrag(ev);
                        } else {
                            mIsUnableToDrag = true;
                        }
                    } else if (Math.abs(dy) > mTouchSlop) {
                        mIsUnableToDrag = true;
                    }
                }
                break;
        }
        return mIsBeingDragged;
    }

    private void startDrag(MotionEvent ev) {
        mIsBeingDragged = true;
        // Resets the origin to the current point so the content does not jump by the slop already
        // travelled.
        mInitialX = ev.getX();
        mStartTranslation = mAbove.getTranslationX();
        if (mAnimator != null) {
            // A running slide stops so the finger takes over from where the content is.
            mAnimator.cancel();
        }
        if (!mMenuShowing && mOnOpenListener != null) {
            mOnOpenListener.onOpen();
        }
        mBehind.setVisibility(VISIBLE);
        if (getParent() != null) {
            // Keeps parent views from taking the gesture in the middle of a drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mIntercept) {
            // The listener's result, or false when there is no listener.
            return mTouchEventListener != null && mTouchEventListener.OnTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeping the down lets this layout receive the rest of a gesture it took at the
                // down.
                return mMenuShowing && !mIsUnableToDrag;
            case MotionEvent.ACTION_MOVE:
                // When the down was taken here, intercepting no longer runs for this gesture, so
                // the drag can start here on horizontal slop alone.
                if (!mIsBeingDragged && !mIsUnableToDrag && Math.abs(ev.getX() - mInitialX) > mTouchSlop) {
                    startDrag(ev);
                }
                if (mIsBeingDragged) {
                    float translation = mStartTranslation + ev.getX() - mInitialX;
                    // Clamped between fully open and closed; starting at -880 and moving 300 px
                    // right gives -580.
                    mAbove.setTranslationX(Math.max(-getMenuWidth(), Math.min(0, translation)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // Settles open when more than half the menu shows: -580 shows 580 px, which is
                    // more than 440, so it opens.
                    slideTo(-mAbove.getTranslationX() > getMenuWidth() / 2f);
                } else if (mMenuShowing && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A plain tap on the content strip while open closes the menu; a canceled
                    // touch does nothing.
                    showContent();
                }
                return true;
        }
        return false;
    }
}
