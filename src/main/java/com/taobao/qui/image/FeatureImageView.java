/*
 * Extends ImageView so that pluggable Feature objects, held in a FeatureList, can hook into
 * measuring, layout, drawing, touch, scrolling, focus, long-click and size changes. It also adds
 * an optional mode that sizes the view to keep the bitmap's aspect ratio. Most hooks call the
 * matching before-callback on features in list order, then the ImageView implementation, then the
 * after-callback in reverse list order, so the first feature in the list wraps the others.
 * Intercept callbacks let a feature skip the framework step entirely. The ratio mode is armed by
 * retainRatioWithfixWidth or retainRatioWithfixHeight and applied whenever a drawable is set; the
 * URI and resource setters decode to a Bitmap first so that the ratio can be read.
 */
package com.taobao.qui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.alibaba.mobileim.fundamental.widget.image.callback.CanvasCallback;
import com.alibaba.mobileim.fundamental.widget.image.callback.ComputeScrollOffsetOrRangeCallback;
import com.alibaba.mobileim.fundamental.widget.image.callback.FocusCallback;
import com.alibaba.mobileim.fundamental.widget.image.callback.ImageSaveCallback;
import com.alibaba.mobileim.fundamental.widget.image.callback.InterceptOnDrawCallback;
import com.alibaba.mobileim.fundamental.widget.image.callback.InterceptOnMeasureCallback;
import com.alibaba.mobileim.fundamental.widget.image.callback.LayoutCallback;
import com.alibaba.mobileim.fundamental.widget.image.callback.MeasureCallback;
import com.alibaba.mobileim.fundamental.widget.image.callback.ScrollCallback;
import com.alibaba.mobileim.fundamental.widget.image.callback.SizeChangeCallback;
import com.alibaba.mobileim.fundamental.widget.image.callback.TouchEventCallback;
import com.alibaba.mobileim.fundamental.widget.image.feature.Feature;
import com.alibaba.mobileim.fundamental.widget.image.feature.FeatureList;
import com.alibaba.mobileim.fundamental.widget.image.feature.IFeatureList;

/**
 * FeatureImageView
 * <p/>
 * 可扩展实现功能特征的新的 ImageView 导出：addFeature
 * <p/>
 * 同时可以通过 Feature 的回调机制, 给外部提供接口
 */

public class FeatureImageView extends ImageView implements ViewHelper, IFeatureList<ImageView> {

    /**
     * Ordered feature list that every hook below walks; it is built with this view as its host and
     * set up by init from the constructor.
     */
    private FeatureList<ImageView> mFeatureList = new FeatureList<ImageView>(this);

    /**
     * When true, setImageDrawable rewrites the layout params from the bitmap's aspect ratio, and
     * the URI and resource setters decode bitmaps themselves.
     */
    private boolean retainRatio = false;

    /**
     * Copies of the minimum size set through this class, kept so setImageDrawable can put them
     * back after a ratio setter has forced one minimum to zero.
     */
    private int minWidth;
    private int minHeight;
    /**
     * After a ratio setter, at most one of these is non-zero: a positive fixWidth selects the
     * width-fixed branch in setImageDrawable, otherwise fixHeight is used.
     */
    private int fixHeight = 0;
    private int fixWidth = 0;
    /**
     * Reused two-slot buffer that an intercepting measure feature fills with a width and a height.
     */
    private int[] interceptOnMeasureResult = new int[2];


    /**
     * Only stored by onScroll and read by isScroll; nothing in this class acts on it.
     */
    private boolean scroll = false;


    public FeatureImageView(Context context) {

        this(context, null);
    }

    public FeatureImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * init runs after the ImageView constructor returns, so the feature list field is already
     * initialized when it receives the same attributes.
     */
    public FeatureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);


        // getMinimumWidth and getMinimumHeight exist from API 16; below that the cached minimums
        // stay 0 until the setters below are called.
        if (Build.VERSION.SDK_INT >= 16) {
            minWidth = getMinimumWidth();
            minHeight = getMinimumHeight();
        }

    }


    /**
     * Keeps a copy for setImageDrawable, which restores it in ratio mode.
     */
    public void setMinimumWidth(int minWidth) {

        this.minWidth = minWidth;
        super.setMinimumWidth(minWidth);
    }

    public void setMinimumHeight(int minHeight) {

        this.minHeight = minHeight;
        super.setMinimumHeight(minHeight);
    }

    /**
     * Fixes the height and lets the width follow the image ratio; fixWidth is zeroed so
     * setImageDrawable takes the height branch. The view must already have layout params, since
     * they are read without a check.
     */
    public void retainRatioWithfixHeight(boolean retainRatio, int fixHeight) {

        this.retainRatio = retainRatio;
        this.fixWidth = 0;
        this.fixHeight = fixHeight;

        // The params are touched only when the height really changes, so repeating the call with
        // the same value causes no relayout. Width and minimum width drop to 0 so nothing holds
        // the view wider until a drawable supplies the real width.
        if (retainRatio && getLayoutParams().height != fixHeight) {

            getLayoutParams().width = 0;
            super.setMinimumWidth(0);

            getLayoutParams().height = fixHeight;
            requestLayout();
        }
    }

    /**
     * Width counterpart: width is fixed, and height and minimum height go to 0 until a bitmap
     * arrives. Unlike the height variant, it re-applies the params whenever retainRatio is true.
     */
    public void retainRatioWithfixWidth(boolean retainRatio, int fixWidth) {

        this.retainRatio = retainRatio;
        this.fixHeight = 0;
        this.fixWidth = fixWidth;

        if (retainRatio) {

            getLayoutParams().width = fixWidth;
            getLayoutParams().height = 0;
            super.setMinimumHeight(0);
            requestLayout();
        }
    }


    public void setImageDrawable(final Drawable drawable) {


        if (retainRatio) {

            // Minimums zeroed by the ratio setters are put back before the new size is computed.
            super.setMinimumWidth(this.minWidth);
            super.setMinimumHeight(this.minHeight);


            // Only a BitmapDrawable with a bitmap gives the pixel size used here; other drawables
            // skip the resize and leave the layout params as they are.
            if (drawable != null && drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {

                if (fixWidth > 0) {
                    getLayoutParams().width = fixWidth;

                    // Height is the content width scaled by bitmap height over width, plus
                    // vertical padding. Example: fixWidth 300, horizontal padding 10 and 10,
                    // bitmap 400x200, no vertical padding: 280*200/400 = 140. Multiplying before
                    // the integer division truncates only once.
                    getLayoutParams().height = (fixWidth - getPaddingLeft() - getPaddingRight())
                            * ((BitmapDrawable) drawable).getBitmap().getHeight() / ((BitmapDrawable) drawable).getBitmap().getWidth() + getPaddingTop() + getPaddingBottom();


                } else {

                    // Mirror formula for the height-fixed mode: fixHeight 200, no padding, bitmap
                    // 300x150 gives width 200*300/150 = 400.
                    getLayoutParams().height = fixHeight;
                    getLayoutParams().width = (fixHeight - getPaddingTop() - getPaddingBottom())
                            * ((BitmapDrawable) drawable).getBitmap().getWidth() / ((BitmapDrawable) drawable).getBitmap().getHeight() + getPaddingLeft() + getPaddingRight();
                }
                // Relayout and redraw are posted, so they run after super.setImageDrawable below
                // has installed the drawable.
                post(new Runnable() {
                    public void run() {
                        requestLayout();
                        invalidate();
                    }
                });
            }
        }

        super.setImageDrawable(drawable);


    }


    /**
     * In ratio mode the image is decoded to a full Bitmap through MediaStore and handed to
     * setImageBitmap, which wraps it in a BitmapDrawable for setImageDrawable to size from. Any
     * exception falls back to the plain ImageView path with no ratio sizing.
     */
    public void setImageURI(Uri uri) {

        if (retainRatio) {

            try {

                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), uri);
                setImageBitmap(bitmap);

            } catch (Exception e) {

                super.setImageURI(uri);
                e.printStackTrace();
            }

        } else {

            super.setImageURI(uri);
        }
    }

    /**
     * Same decode-then-setImageBitmap route for resources. A null decode result, as for a resource
     * BitmapFactory cannot decode, or any Throwable including OutOfMemoryError, falls back to the
     * framework setter.
     */
    public void setImageResource(int resId) {

        if (retainRatio) {
            try {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
                if (bitmap == null) {
                    super.setImageResource(resId);
                    return;
                }
                setImageBitmap(bitmap);

            } catch (Throwable throwable) {

                super.setImageResource(resId);
            }
        } else {

            super.setImageResource(resId);
        }


    }


    /*************************************************************************
     * 以下全部extend ImageView的函数用于提供给外部回调机制，外部自定义的功能插件可以这些函数插入代码
     *************************************************************************/

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {

        // Intercept pass: the first feature in list order that returns true ends onMeasure at
        // once, skipping every MeasureCallback and super.onMeasure.
        for (Feature<? super ImageView> feature : mFeatureList) {
            if (feature instanceof InterceptOnMeasureCallback) {
                if (((InterceptOnMeasureCallback) feature).interceptOnMeasure(widthMeasureSpec, heightMeasureSpec, interceptOnMeasureResult)) {
                    final int width = interceptOnMeasureResult[0];
                    final int height = interceptOnMeasureResult[1];
                    return;
                }
            }
        }

        // Before-callbacks run in list order and after-callbacks from the end back. With features
        // A then B the sequence is A.before, B.before, measure, B.after, A.after; the hooks below
        // use the same nesting.
        for (Feature<? super ImageView> feature : mFeatureList) {
            if (feature instanceof MeasureCallback) {
                ((MeasureCallback) feature).beforeOnMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = mFeatureList.size() - 1; i >= 0; i--) {
            Feature feature = mFeatureList.get(i);
            if (feature instanceof MeasureCallback) {
                ((MeasureCallback) feature).afterOnMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    /**
     * Layout hooks nest like onMeasure but have no intercept step.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        for (Feature<? super ImageView> feature : mFeatureList) {
            if (feature instanceof LayoutCallback) {
                ((LayoutCallback) feature).beforeOnLayout(changed, l, t, r, b);
            }
        }
        super.onLayout(changed, l, t, r, b);
        for (int i = mFeatureList.size() - 1; i >= 0; i--) {
            Feature feature = mFeatureList.get(i);
            if (feature instanceof LayoutCallback) {
                ((LayoutCallback) feature).afterOnLayout(changed, l, t, r, b);
            }
        }
    }

    /**
     * View.draw runs background, onDraw, dispatchDraw and decorations. beforeDraw and afterDraw
     * therefore bracket the onDraw and dispatchDraw callbacks made inside that pass.
     */
    public void draw(Canvas canvas) {

        for (Feature<? super ImageView> feature : mFeatureList) {
            if (feature instanceof CanvasCallback) {
                ((CanvasCallback) feature).beforeDraw(canvas);
            }
        }
        super.draw(canvas);
        for (int i = mFeatureList.size() - 1; i >= 0; i--) {
            Feature feature = mFeatureList.get(i);
            if (feature instanceof CanvasCallback) {
                ((CanvasCallback) feature).afterDraw(canvas);
            }
        }
    }

    protected void dispatchDraw(Canvas canvas) {

        for (Feature<? super ImageView> feature : mFeatureList) {
            if (feature instanceof CanvasCallback) {
                ((CanvasCallback) feature).beforeDispatchDraw(canvas);
            }
        }
        super.dispatchDraw(canvas);
        for (int i = mFeatureList.size() - 1; i >= 0; i--) {
            Feature feature = mFeatureList.get(i);
            if (feature instanceof CanvasCallback) {
                ((CanvasCallback) feature).afterDispatchDraw(canvas);
            }
        }
    }

    protected void onDraw(Canvas canvas) {


        Drawable drawable = getDrawable();
        // A BitmapDrawable whose bitmap is already recycled is not drawn, because Android throws
        // when a recycled bitmap is drawn. No feature callback runs for that frame either.
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null && bitmapDrawable.getBitmap().isRecycled()) {
                return;
            }
        }

        // The first feature whose interceptOnDraw returns true replaces the rest of onDraw,
        // including drawing the image itself.
        for (Feature<? super ImageView> feature : mFeatureList) {
            if (feature instanceof InterceptOnDrawCallback) {
                if (((InterceptOnDrawCallback) feature).interceptOnDraw(canvas)) {
                    return;
                }
            }
        }
        for (Feature<? super ImageView> feature : mFeatureList) {
            if (feature instanceof CanvasCallback) {
                ((CanvasCallback) feature).beforeOnDraw(canvas);
            }
        }
        super.onDraw(canvas);
        for (int i = mFeatureList.size() - 1; i >= 0; i--) {
            Feature feature = mFeatureList.get(i);
            if (feature instanceof CanvasCallback) {
                ((CanvasCallback) feature).afterOnDraw(canvas);
            }
        }

    }


    /**
     * Features observe the event before and after framework handling but cannot change the
     * returned result.
     */
    public boolean onTouchEvent(MotionEvent event) {

        for (Feature<? super android.widget.ImageView> feature : mFeatureList) {
            if (feature instanceof TouchEventCallback) {
                ((TouchEventCallback) feature).beforeOnTouchEvent(event);
            }
        }
        boolean ret = super.onTouchEvent(event);
        for (int i = mFeatureList.size() - 1; i >= 0; i--) {
            Feature feature = mFeatureList.get(i);
            if (feature instanceof TouchEventCallback) {
                ((TouchEventCallback) feature).afterOnTouchEvent(event);
            }
        }
        return ret;
    }

    /**
     * Same wrapping for dispatch; the framework's return value passes through unchanged.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {

        for (Feature<? super android.widget.ImageView> feature : mFeatureList) {
            if (feature instanceof TouchEventCallback) {
                ((TouchEventCallback) feature).beforeDispatchTouchEvent(event);
            }
        }
        boolean ret = super.dispatchTouchEvent(event);
        for (int i = mFeatureList.size() - 1; i >= 0; i--) {
            Feature feature = mFeatureList.get(i);
            if (feature instanceof TouchEventCallback) {
                ((TouchEventCallback) feature).afterDispatchTouchEvent(event);
            }
        }
        return ret;
    }


    /**
     * Overload taking longs and narrowing them with a plain int cast, so values outside int range
     * wrap around.
     */
    public void setMeasuredDimension(long width, long height) {

        super.setMeasuredDimension((int) width, (int) height);

    }

    /**
     * Scroll computation is wrapped with ScrollCallback in the same nested order.
     */
    public void computeScroll() {

        for (Feature<? super android.widget.ImageView> feature : mFeatureList) {
            if (feature instanceof ScrollCallback) {
                ((ScrollCallback) feature).beforeComputeScroll();
            }
        }
        super.computeScroll();

        for (int i = mFeatureList.size() - 1; i >= 0; i--) {
            Feature feature = mFeatureList.get(i);
            if (feature instanceof ScrollCallback) {
                ((ScrollCallback) feature).afterComputeScroll();
            }
        }
    }

    public boolean awakenScrollBars() {


        return super.awakenScrollBars();
    }

    /**
     * Here the last feature in the list that implements ComputeScrollOffsetOrRangeCallback answers
     * alone, and its value is returned as is. The framework value is used only when no feature
     * implements it; the three methods below follow the same rule.
     */
    protected int computeHorizontalScrollOffset() {

        for (int i = mFeatureList.size() - 1; i >= 0; i--) {

            Feature feature = mFeatureList.get(i);
            if (feature instanceof ComputeScrollOffsetOrRangeCallback) {
                return ((ComputeScrollOffsetOrRangeCallback) feature).interceptComputeHorizontalScrollOffset();
            }
        }

        return super.computeHorizontalScrollOffset();
    }

    protected int computeHorizontalScrollRange() {

        for (int i = mFeatureList.size() - 1; i >= 0; i--) {

            Feature feature = mFeatureList.get(i);
            if (feature instanceof ComputeScrollOffsetOrRangeCallback) {
                return ((ComputeScrollOffsetOrRangeCallback) feature).interceptComputeHorizontalScrollRange();
            }
        }

        return super.computeHorizontalScrollRange();
    }

    protected int computeVerticalScrollOffset() {

        for (int i = mFeatureList.size() - 1; i >= 0; i--) {

            Feature feature = mFeatureList.get(i);
            if (feature instanceof ComputeScrollOffsetOrRangeCallback) {
                return ((ComputeScrollOffsetOrRangeCallback) feature).interceptComputeVerticalScrollOffset();
            }
        }

        return super.computeVerticalScrollOffset();
    }

    protected int computeVerticalScrollRange() {

        for (int i = mFeatureList.size() - 1; i >= 0; i--) {

            Feature feature = mFeatureList.get(i);
            if (feature instanceof ComputeScrollOffsetOrRangeCallback) {
                return ((ComputeScrollOffsetOrRangeCallback) feature).interceptComputeVerticalScrollRange();
            }
        }
        return super.computeVerticalScrollRange();
    }


    /**
     * View focus changes are bracketed by FocusCallback in nested order.
     */
    protected void onFocusChanged(boolean gainFocus, int direction,
                                  Rect previouslyFocusedRect) {

        for (Feature<? super android.widget.ImageView> feature : mFeatureList) {
            if (feature instanceof FocusCallback) {
                ((FocusCallback) feature).beforeOnFocusChanged(gainFocus, direction, previouslyFocusedRect);
            }
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        for (int i = mFeatureList.size() - 1; i >= 0; i--) {
            Feature feature = mFeatureList.get(i);
            if (feature instanceof FocusCallback) {
                ((FocusCallback) feature).afterOnFocusChanged(gainFocus, direction, previouslyFocusedRect);
            }
        }
    }

    /**
     * Window focus uses the same FocusCallback features, with separate before and after methods.
     */
    public void onWindowFocusChanged(boolean hasWindowFocus) {

        for (Feature<? super android.widget.ImageView> feature : mFeatureList) {
            if (feature instanceof FocusCallback) {
                ((FocusCallback) feature).beforeOnWindowFocusChanged(hasWindowFocus);
            }
        }
        super.onWindowFocusChanged(hasWindowFocus);
        for (int i = mFeatureList.size() - 1; i >= 0; i--) {
            Feature feature = mFeatureList.get(i);
            if (feature instanceof FocusCallback) {
                ((FocusCallback) feature).afterOnWindowFocusChanged(hasWindowFocus);
            }
        }
    }




    public boolean isScroll() {
        return scroll;
    }

    /**
     * Only records the flag that isScroll returns.
     */
    public void onScroll(boolean scroll) {
        this.scroll = scroll;
    }

    /**
     * Long-press is exposed to features through ImageSaveCallback around the framework handling;
     * the framework's result is returned.
     */
    @Override
    public boolean performLongClick() {

        for (Feature<? super android.widget.ImageView> feature : mFeatureList) {
            if (feature instanceof ImageSaveCallback) {
                ((ImageSaveCallback) feature).beforePerformLongClick();
            }
        }
        boolean ret = super.performLongClick();

        for (int i = mFeatureList.size() - 1; i >= 0; i--) {
            Feature feature = mFeatureList.get(i);
            if (feature instanceof ImageSaveCallback) {
                ((ImageSaveCallback) feature).afterPerformLongClick();
            }
        }

        return ret;
    }


    /**
     * Before-callbacks run in list order as elsewhere.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        for (Feature<? super android.widget.ImageView> feature : mFeatureList) {
            if (feature instanceof SizeChangeCallback) {
                ((SizeChangeCallback) feature).beforeOnSizeChanged(w, h, oldw, oldh);
            }
        }
        super.onSizeChanged(w, h, oldw, oldh);
        // After-callbacks here also run in list order rather than reversed, so with features A
        // then B, A.after runs before B.after.
        for (Feature<? super android.widget.ImageView> feature : mFeatureList) {
            if (feature instanceof SizeChangeCallback) {
                ((SizeChangeCallback) feature).afterOnSizeChanged(w, h, oldw, oldh);
            }
        }
    }



    /*
     * 以下函数用于实现扔下控件实现的基本 feature 的功能增加删减
     */

    public void clearFeatures() {

        // Feature management is delegated to mFeatureList without extra checks in this class.
        mFeatureList.clearFeatures();
    }

    /**
     * Called from the constructor after the ImageView is built; passes the construction attributes
     * on to the feature list.
     */
    public void init(Context context, AttributeSet attrs, int defStyle) {

        mFeatureList.init(context, attrs, defStyle);


    }


    public boolean addFeature(Feature<? super android.widget.ImageView> feature) {


        return mFeatureList.addFeature(feature);
    }


    /**
     * Lookup and removal go by feature class, not by instance.
     */
    public Feature<? super android.widget.ImageView> findIMFeature(Class<? extends Feature<? super android.widget.ImageView>> clazz) {
        return mFeatureList.findIMFeature(clazz);
    }

    public boolean removeIMFeature(Class<? extends Feature<? super android.widget.ImageView>> clazz) {

        return mFeatureList.removeIMFeature(clazz);
    }


}
