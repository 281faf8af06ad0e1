/*
 * A horizontal pager that lays its children side by side and lets the user drag or fling between
 * them, wrapping from the last child to the first and back. onInterceptTouchEvent claims a gesture
 * once the horizontal move passes the touch slop. onTouchEvent then moves a target offset,
 * mTouchX, which computeScroll eases the real scroll toward. On release, snapToScreen picks a
 * screen from position and fling velocity and starts a Scroller animation; when it ends,
 * computeScroll turns the wrap targets -1 and getChildCount() into a jump to the far end.
 * dispatchDraw draws one child at rest and up to two while moving, offset by the total width at
 * the wrap seam.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class CycViewScroller extends FrameLayout {
  private static final float BASELINE_FLING_VELOCITY = 2500.0F;
  /**
   * Scales how much a fast fling shortens the snap duration in snapToScreen.
   */
  private static final float FLING_VELOCITY_INFLUENCE = 0.4F;
  private static final int INVALID_POINTER = -1;
  private static final int INVALID_SCREEN = -999;
  private static final float NANOTIME_DIV = 1.0E+009F;
  /**
   * Negative, so exp(dt / SMOOTHING_CONSTANT) shrinks as time passes: at dt = 0 computeScroll
   * closes the whole gap to mTouchX, and at dt = 0.016 s it closes 75% of it.
   */
  private static final float SMOOTHING_CONSTANT = (float)(0.016D / Math.log(0.75D));
  private static final float SMOOTHING_SPEED = 0.75F;
  /**
   * Fling threshold in pixels per second, since onTouchEvent computes velocity over a 1000 ms
   * unit.
   */
  private static final int SNAP_VELOCITY = 600;
  private static final int TOUCH_STATE_REST = 0;
  private static final int TOUCH_STATE_SCROLLING = 1;
  private static int mDefaultSlop = 0;
  /**
   * Static, so the value from the most recently built instance is the one all instances use.
   */
  private static int mTouchSlop;
  private boolean isLock;
  /**
   * Bottom edge from the first layout with a nonzero bottom; later layouts are compared against it
   * to choose onTop or onBottom.
   */
  private int layoutBottom;
  private int mActivePointerId = INVALID_POINTER;
  private int mCurrentScreen;
  private boolean mFirstLayout = true;
  private float mLastMotionX;
  private float mLastMotionY;
  private CycViewScrollerLayoutListener mListener;
  private int mMaximumVelocity;
  /**
   * INVALID_SCREEN means no snap target is pending.
   */
  private int mNextScreen = INVALID_SCREEN;
  private Scroller mScroller;
  /**
   * Time in seconds of the last target change; computeScroll measures the easing decay from it.
   */
  private float mSmoothingTime;
  private int mTouchState = TOUCH_STATE_REST;
  /**
   * Target scroll X that the drag moves directly; the view's real scroll follows it through
   * computeScroll.
   */
  private float mTouchX;
  private VelocityTracker mVelocityTracker;
  private boolean isDisable = false;
  private int mDefaultScreen = 0;
  /**
   * Told the normalized index of each snap target as soon as snapToScreen starts the animation.
   */
  private ViewScroller.ScrollToScreenCallback scrollToScreenCallback;

  public CycViewScroller(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CycViewScroller(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    ViewConfiguration configuration = ViewConfiguration.get(getContext());
    mTouchSlop = configuration.getScaledTouchSlop();
    this.mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    initView();
  }

  private void acquireVelocityTrackerAndAddMovement(MotionEvent ev) {
    if (mVelocityTracker == null) {
      mVelocityTracker = VelocityTracker.obtain();
    }
    mVelocityTracker.addMovement(ev);
  }

  /**
   * Does one of three things per frame: steps a running snap animation, finishes a snap by fixing
   * the current screen, or eases the scroll toward mTouchX while dragging.
   */
  public void computeScroll() {
    if (mScroller.computeScrollOffset()) {
      mTouchX = mScroller.getCurrX();
      scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
      postInvalidate();
    } else if (mNextScreen != INVALID_SCREEN) {
      if (mNextScreen == -1) {
        mCurrentScreen = (-1 + getChildCount());
        scrollTo(mCurrentScreen * getWidth(), getScrollY());
      } else if (mNextScreen == getChildCount()) {
        mCurrentScreen = 0;
        scrollTo(0, getScrollY());
      } else {
        mCurrentScreen = Math.max(0, Math.min(mNextScreen, getChildCount() - 1));
      }
      mNextScreen = INVALID_SCREEN;
    } else if (mTouchState == TOUCH_STATE_SCROLLING) {
      // Eases toward mTouchX: if the gap is 50 px and 16 ms have passed since the last move, the
      // step is 0.75 × 50 = 37 px.
      long l = System.nanoTime();
      float f1 =
          (float) Math.exp(
              (float) (l / NANOTIME_DIV - mSmoothingTime) / SMOOTHING_CONSTANT)
              * (mTouchX - getScrollX());
      super.scrollTo((int) f1 + getScrollX(), getScrollY());
    }
  }

  protected void dispatchDraw(Canvas canvas) {
    // At rest only the current child is drawn; while dragging or snapping, the two children under
    // the viewport are drawn instead.
    boolean restore = (this.mTouchState == TOUCH_STATE_SCROLLING) || (this.mNextScreen != INVALID_SCREEN);
    if (!restore) {
      int sx = this.mCurrentScreen;
      drawChild(canvas, getChildAt(sx), getDrawingTime());
    } else {
      int w;
      boolean HomeScreen;
      int ctHomeScreenIndex;
      int ctMaxScreenIndex;
      long value = getDrawingTime();
      w = getWidth();
      // Scroll position in screens, e.g. 2.5 when halfway from child 2 to the next.
      float f4 = (float) getScrollX() / w;
      int i = getChildCount();

      // Left of child 0: the last child is drawn on the left, shifted by minus the total width,
      // and child 0 on the right. With 3 children of width 100 and scrollX -40, child 2 moves from
      // 200..300 to -100..0.
      if (f4 < 0.0F) {
        ctHomeScreenIndex = i - 1;
        ctMaxScreenIndex = 0;
        HomeScreen = false;
      } else {
        // The right-hand child wraps to 0 after the last one. At scrollX 250 with 3 children,
        // child 2 is on the left and child 0 is drawn shifted by +300, at 300..400.
        ctHomeScreenIndex = Math.min((int) f4, i - 1);
        ctMaxScreenIndex = ctHomeScreenIndex + 1;
        ctMaxScreenIndex %= i;
        HomeScreen = true;
      }

      if (isScreenNoValid(ctHomeScreenIndex)) {
        if ((ctMaxScreenIndex == 0) && (!HomeScreen)) {
          canvas.translate(-w * i, 0.0F);
          drawChild(canvas, getChildAt(ctHomeScreenIndex), value);
          canvas.translate(w * i, 0.0F);
        } else {
          drawChild(canvas, getChildAt(ctHomeScreenIndex), value);
        }
      }

      // The second child is skipped when the position is a whole screen, to within 1e-7.
      if ((Math.abs(f4 - ctHomeScreenIndex) >= 1.0E-007D)
          && (isScreenNoValid(ctMaxScreenIndex))) {
        if ((ctMaxScreenIndex == 0) && (HomeScreen)) {
          canvas.translate(w * i, 0.0F);
          drawChild(canvas, getChildAt(ctMaxScreenIndex), value);
          canvas.translate(-w * i, 0.0F);
        } else {
          drawChild(canvas, getChildAt(ctMaxScreenIndex), value);
        }
      }
    }
  }

  public int getCurrentScreen() {
    return this.mCurrentScreen;
  }

  /**
   * Changes only the index and does not scroll; onMeasure applies it as the starting scroll only
   * on the first measure.
   */
  public void setCurrentScreenIndex(int index) {
    this.mCurrentScreen = index;
  }

  private void initView() {
    mScroller = new Scroller(getContext());
    this.mCurrentScreen = mDefaultScreen;
    mDefaultSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    mTouchSlop = mDefaultSlop;
  }

  private boolean isScreenNoValid(int ctIndex) {
    return (ctIndex >= 0) && (ctIndex < getChildCount());
  }

  public boolean isScrolling() {
    return (this.mTouchState == TOUCH_STATE_SCROLLING);
  }

  /**
   * 注意 touch事件. 如果正在滑 就抢夺动作，阻止位于下层的view获得本次事件
   */
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // A lock set with setLock or the isDisable flag lets every event pass to the children.
    if ((!this.isLock) && (!isDisable)) {
      boolean locked = false;
      acquireVelocityTrackerAndAddMovement(ev);
      int action = ev.getAction();
      // Once scrolling, every move is taken from the children.
      if ((action == MotionEvent.ACTION_MOVE) && (this.mTouchState != TOUCH_STATE_REST)) {
        locked = true;
      } else {
        switch (action & MotionEvent.ACTION_MASK) {
          case MotionEvent.ACTION_DOWN:

            float x, y;
            try {
              x = ev.getX();
              mLastMotionX = x;
              y = ev.getY();
              mLastMotionY = y;
              // A new touch during an unfinished snap animation counts as scrolling right away, so
              // the gesture is taken from the children.
              mActivePointerId = ev.getPointerId(0);
              mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
            } catch (ArrayIndexOutOfBoundsException e) {
              return locked;
            }

            break;
          case MotionEvent.ACTION_MOVE: {
            boolean xMoved;
            boolean yMoved;
            boolean xInnerMove = false;
            // A current child that implements OnLockListener and reports locked stops a drag from
            // starting, so it keeps its own horizontal moves.
            View childView = getChildAt(this.mCurrentScreen);
            if(childView instanceof OnLockListener){
              xInnerMove = ((OnLockListener)childView).isLock();
            }
            final int index = ev.findPointerIndex(mActivePointerId);
            if(index > -1){
              try {
                if(index >= 0 && index<= ev.getPointerCount() - 1){

                  x = ev.getX(index);
                  y = ev.getY(index);
                  final int xDiff = (int) Math.abs(x - mLastMotionX);
                  final int yDiff = (int) Math.abs(y - mLastMotionY);

                  xMoved = xDiff > mTouchSlop;
                  yMoved = yDiff > mTouchSlop;

                  // Only a horizontal move past the slop starts a drag; a vertical move alone
                  // leaves the state at rest.
                  if ((xMoved || yMoved) && !xInnerMove) {                if (xMoved) {
                    // Scroll if the user moved far enough along the X axis
                    mTouchState = TOUCH_STATE_SCROLLING;
                    mLastMotionX = x;
                    // The target starts at the current scroll, so easing begins with no jump.
                    mTouchX = getScrollX();
                    mSmoothingTime = System.nanoTime() / NANOTIME_DIV;
                  }
                  }


                }else{
                  return locked;
                }
              } catch (ArrayIndexOutOfBoundsException e) {
                return locked;
              }
            }

            break;
          }
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_CANCEL:
            mTouchState = TOUCH_STATE_REST;
            mActivePointerId = INVALID_POINTER;
            releaseVelocityTracker();
            break;
          default:
            break;
        }

        // Any non-rest state, including one set by ACTION_DOWN during an animation, takes the
        // event.
        if (mTouchState != TOUCH_STATE_REST) {
          locked = true;
        }
      }

      return locked;
    }

    return false;
  }

  /**
   * Children are placed left to right at their measured widths, top at 0, and GONE children take
   * no space.
   */
  protected void onLayout(boolean changed, int l, int t, int r, int b) {

    if(layoutBottom == 0) {
      layoutBottom = b;
    }
    int childLeft = 0;
    final int count = getChildCount();

    for (int i = 0; i < count; i++) {
      final View child = getChildAt(i);
      if (child.getVisibility() != View.GONE) {
        final int childWidth = child.getMeasuredWidth();
        child.layout(childLeft, 0, childLeft + childWidth,
            child.getMeasuredHeight());
        childLeft += childWidth;
      }
    }
    if(mListener != null) {
      // A bottom above the first recorded bottom calls onTop; the same or a lower bottom calls
      // onBottom.
      if (b < layoutBottom) {
        mListener.onTop();
      } else {
        mListener.onBottom();
      }
    }
  }

  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    // The width must be exact because screen positions are multiples of getWidth().
    if (widthMode != MeasureSpec.EXACTLY) {
      throw new IllegalStateException(
          "Workspace can only be used in EXACTLY mode.");
    }
    // Only on the first measure is the view scrolled to the starting screen.
    if (mFirstLayout) {
      scrollTo(width * mCurrentScreen, 0);
      mFirstLayout = false;
    }
  }

  /**
   * 处理拖动事件. 在此方法的代码中，管理的手势和显示页面拖
   */
  public boolean onTouchEvent(MotionEvent ev) {
    // While locked, every event is consumed and nothing moves.
    if (this.isLock)
      return true;
    acquireVelocityTrackerAndAddMovement(ev);
    final int action = ev.getAction();
    float x;
    int width;
    int whichScreen;
    int velocityX;
    float scrollX;
    switch (action & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        if (!mScroller.isFinished()) {
          mScroller.abortAnimation();
        }
        try {
          mLastMotionX = ev.getX();
          mActivePointerId = ev.getPointerId(0);
        }catch (ArrayIndexOutOfBoundsException e) {
          return false;
        }
        break;

      case MotionEvent.ACTION_UP:
        if (mTouchState == TOUCH_STATE_SCROLLING) {
          final VelocityTracker velocityTracker = mVelocityTracker;

          velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
          velocityX = (int) velocityTracker.getXVelocity();

          width = getWidth();
          // Nearest screen by rounding: with width 100 and scrollX 160, floor(210 / 100) = 2.
          whichScreen = (int) Math.floor((getScrollX() + width / 2.0) / width);
          scrollX = (float) getScrollX() / width;
          // A positive velocity means the finger moved right, toward lower screens. The bound
          // makes a fling move at least one screen: from screen 2 at scrollX 160, whichScreen is
          // 2, but 1.6 < 2 makes the bound 1, so the snap goes to 1.
          if (velocityX > SNAP_VELOCITY && mCurrentScreen > -1) {

            final int bound = scrollX < whichScreen ? mCurrentScreen - 1 : mCurrentScreen;
            snapToScreen(Math.min(whichScreen, bound), velocityX, true);
          } else if ((velocityX < -SNAP_VELOCITY) && (mCurrentScreen < getChildCount() + 0)) {
            final int bound = scrollX > whichScreen ? mCurrentScreen + 1 : mCurrentScreen;
            snapToScreen(Math.max(whichScreen, bound), velocityX, true);
          } else {
            snapToScreen(whichScreen, 0, true);
          }
        }

        mTouchState = TOUCH_STATE_REST;
        mActivePointerId = INVALID_POINTER;
        releaseVelocityTracker();
        break;

      case MotionEvent.ACTION_MOVE:
        if (mTouchState == TOUCH_STATE_SCROLLING) {
          try{


            final int pointerIndex = ev.findPointerIndex(mActivePointerId);
            if(pointerIndex >= 0 && pointerIndex<= ev.getPointerCount() - 1){

              x = ev.getX(pointerIndex);
              // A positive delta means the finger moved left, so the target moves right.
              float deltaX = mLastMotionX - x;
              mLastMotionX = x;

              if (deltaX < 0.0F) {

                // Moving left, the target stops at 0 without passing it in one step. From 0 it may
                // keep moving left while it is above -getWidth(), which is the wrap region where
                // the last child shows on the left.
                if (mTouchX > 0.0f) {
                  mTouchX += Math.max(-mTouchX, deltaX);
                  mSmoothingTime = System.nanoTime() / NANOTIME_DIV;
                  invalidate();
                } else if (mTouchX > -getWidth()) {
                  mTouchX += deltaX;
                  mSmoothingTime = System.nanoTime() / NANOTIME_DIV;
                  invalidate();
                }
              } else if (deltaX > 0.0F) {
                // The limit is the last child's right edge, so the target can reach the wrap
                // region past the last child, where child 0 is drawn.
                final float availableToScroll
                    = getChildAt(getChildCount() - 1).getRight() - mTouchX
                    - 0.0F;
                if (availableToScroll > 0.0f) {
                  mTouchX += Math.min(availableToScroll, deltaX);
                  mSmoothingTime = System.nanoTime() / NANOTIME_DIV;
                  invalidate();
                }
              } else {
                awakenScrollBars();
              }
            }else{
              return false;
            }
          }catch (ArrayIndexOutOfBoundsException e) {
            return false;
          }

        }
        break;

      case MotionEvent.ACTION_CANCEL:
        if (mTouchState == TOUCH_STATE_SCROLLING) {
          width = getWidth();
          // Integer division truncates toward zero, so a negative scroll such as -60 with width
          // 100 gives screen 0, not the floor of -0.1.
          whichScreen = (getScrollX() + width / 2) / width;
          snapToScreen(whichScreen, 0, true);
        }
        mTouchState = TOUCH_STATE_REST;
        mActivePointerId = INVALID_POINTER;
        releaseVelocityTracker();
        break;
    }

    return true;
  }

  private void releaseVelocityTracker() {
    if (mVelocityTracker != null) {
      mVelocityTracker.recycle();
      mVelocityTracker = null;
    }
  }

  public void setScrollToScreenCallback(ViewScroller.ScrollToScreenCallback scrollToScreenCallback) {
    this.scrollToScreenCallback = scrollToScreenCallback;
  }

  /**
   * Clamps the target to -1..getChildCount(), records it as the pending screen, and starts a
   * Scroller animation from the current scroll to target × width.
   */
  private void snapToScreen(int whichScreen, int velocity,
                            boolean settle) {
    // -1 and getChildCount() are wrap-around targets, resolved in computeScroll
    whichScreen = Math.max(-1, Math.min(whichScreen, getChildCount() + 0));
    // A pending target makes dispatchDraw draw both neighbours and makes computeScroll settle the
    // current screen when the animation ends.
    mNextScreen = whichScreen;
    View focusedChild = getFocusedChild();
    // Focus is cleared when it sits on the child being left.
    if (focusedChild != null && whichScreen != mCurrentScreen
        && focusedChild == getChildAt(mCurrentScreen)) {
      focusedChild.clearFocus();
    }
    int i = Math.max(1, Math.abs(whichScreen - mCurrentScreen));
    int j = whichScreen * getWidth();
    final int k = j - getScrollX();
    // Base duration is 100 ms per screen crossed plus 100 ms, counting at least one screen.
    int halfScreenSize = (i + 1) * 100;
    int duration = halfScreenSize;
    if (!mScroller.isFinished())
      mScroller.abortAnimation();

    int velocityDistance = Math.abs(velocity);

    // With one screen and a velocity of 5000: base 200 ms, 200 / (5000 / 2500) = 100, × 0.4 = 40,
    // total 240 ms. Without velocity it is 200 + 100 = 300 ms.
    if (velocityDistance > 0)
      duration = (int) (duration + (duration / (velocityDistance / BASELINE_FLING_VELOCITY))
          * FLING_VELOCITY_INFLUENCE);
    else
      duration += 100;

    awakenScrollBars(duration);
    mScroller.startScroll(getScrollX(), 0, k, 0, duration);
    invalidate();
    // Reports the target as an index in 0..count-1: -1 becomes count-1 and count becomes 0. Needs
    // at least one child, or the modulo divides by zero.
    if (mNextScreen < 0 && scrollToScreenCallback != null) {
      scrollToScreenCallback.callback((whichScreen+getChildCount()) % getChildCount());
    } else if (scrollToScreenCallback != null) {
      scrollToScreenCallback.callback(whichScreen%getChildCount());
    }
  }

  /**
   * Besides stopping interception, a lock makes onTouchEvent swallow every event.
   */
  public void setLock(boolean isLock) {
    this.isLock = isLock;
  }

  public int getLayoutBottom() {
    return layoutBottom;
  }

  /**
   * Replaces any earlier listener; only one is held.
   */
  public void addCycViewScrollerLayoutListener(CycViewScrollerLayoutListener listener) {
    mListener = listener;
  }


  /**
   * Called at the end of each onLayout, reporting whether the bottom edge is above the first
   * recorded bottom.
   */
  public interface CycViewScrollerLayoutListener {
    public void onTop();
    public void onBottom();
  }
}
