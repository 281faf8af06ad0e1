/*
 * Builds a scrolling row of tabs, one per page of a ViewPager, and keeps it in step with the
 * pager. setViewPager reads the tab layout, width and title settings, so they must be set before
 * it is called; it creates every tab from the pager's adapter and attaches one page-change
 * listener. While pages move, that listener passes the page and offset to the TabStrip, which
 * slides the indicator between two tabs, and it scrolls the row along with them. The style setters
 * write the strip's paints and thicknesses and redraw it. For a FragmentPagerAdapter, a map from
 * each page's fragment to its tab is rebuilt on every bind.
 */
package com.alibaba.mobileim.fundamental.widget.slidingtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * The row of tabs above a ViewPager: a tap selects the page, and a line under the selected tab
 * follows the pages as they are swiped.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * The scroll view's only child; every tab view lives in this strip.
     */
    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    /**
     * Per-page layouts win over mTabViewLayoutId for indices inside the array; later pages fall
     * back to the shared layout, or to a plain TextView if none is set.
     */
    private int[] mTabViewLayoutIds;
    private int mTabViewTextViewId;
    /**
     * Width precedence per tab: this array's entry, else mTabWidth if above zero, else an equal
     * share by weight 1.
     */
    private int[] mTabViewWidths;
    /**
     * Zero means no shared layout.
     */
    private int mTabViewLayoutId;
    private int mTabWidth;
    private boolean mSaveRelationBetweenFragmentAndTitle;
    /**
     * Filled only when the adapter is a FragmentPagerAdapter, and cleared at the start of every
     * setViewPager.
     */
    private final Map<Fragment, View> mFragmentViewMap = new HashMap<Fragment, View>();
    /**
     * Kept so it can be removed from the previous pager before another is bound.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the row's width, so weighted tabs split the whole row.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * One layout for each tab, in page order, with the id of its title view.
     */
    public void setCustomTabView(int[] layoutIds, int textViewId) {
        mTabViewLayoutIds = layoutIds;
        mTabViewTextViewId = textViewId;
    }

    /**
     * One layout for every tab, with the id of its title view.
     */
    public void setCustomTabView(int layoutId, int textViewId) {
        mTabViewLayoutId = layoutId;
        mTabViewTextViewId = textViewId;
    }

    public void setTabWidth(int width) {
        mTabWidth = width;
    }

    public void setTabViewWidths(int[] widths) {
        mTabViewWidths = widths;
    }

    /**
     * With true, each tab keeps the title of its own layout for its page; else it shows the
     * pager's page title.
     */
    public void setIsSaveRelationBetweenFragmentAndTitle(boolean save) {
        mSaveRelationBetweenFragmentAndTitle = save;
    }

    /**
     * The tab of each page, by the fragment that a FragmentPagerAdapter gives for it.
     */
    public Map<Fragment, View> getFragmentViewMap() {
        return mFragmentViewMap;
    }

    public void setIsNeedDrawIndicatorLine(boolean need) {
        mTabStrip.mDrawIndicator = need;
        mTabStrip.invalidate();
    }

    public void setBottomBorderThickness(int thickness) {
        mTabStrip.mBottomBorderThickness = thickness;
        mTabStrip.invalidate();
    }

    public void setDefaultBottomBorderColor(int color) {
        mTabStrip.mBottomBorderPaint.setColor(color);
        mTabStrip.invalidate();
    }

    public void setSelectedIndicatorThickness(int thickness) {
        mTabStrip.mIndicatorThickness = thickness;
        mTabStrip.invalidate();
    }

    /**
     * Only the first colour is used; an empty argument changes nothing.
     */
    public void setSelectedIndicatorColors(int... colors) {
        if (colors.length > 0) {
            mTabStrip.mIndicatorPaint.setColor(colors[0]);
            mTabStrip.invalidate();
        }
    }

    public void setDividerColors(int... colors) {
        if (colors.length > 0) {
            mTabStrip.mDividerPaint.setColor(colors[0]);
            mTabStrip.invalidate();
        }
    }

    /**
     * Every call rebuilds all tabs; passing null detaches from the old pager and leaves the row
     * empty.
     */
    public void setViewPager(ViewPager viewPager) {
        mTabStrip.removeAllViews();
        mFragmentViewMap.clear();
        // Without this, the old pager would go on driving the indicator and scroll of the new
        // tabs.
        if (mViewPager != null && mPageChangeListener != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
            mPageChangeListener = null;
        }
        mViewPager = viewPager;
        if (viewPager == null) {
            return;
        }
        mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mTabStrip.onPageScrolled(position, positionOffset);
                View tab = mTabStrip.getChildAt(position);
                if (tab != null) {
                    // Scrolls so the point partway into the tab sits a third of the row from the
                    // left; e.g. tab left 300, width 100, offset 0.5, row 600 gives 300 + 50 - 200
                    // = 150.
                    scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - getWidth() / 3, 0);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Only the selected state changes; the tab layouts can style themselves from it.
                for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                    mTabStrip.getChildAt(i).setSelected(i == position);
                }
            }
        };
        viewPager.addOnPageChangeListener(mPageChangeListener);
        PagerAdapter adapter = viewPager.getAdapter();
        // A pager without an adapter gets no tabs.
        int count = adapter == null ? 0 : adapter.getCount();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < count; i++) {
            View tab;
            TextView title;
            // && binds tighter than ||, so this is "a per-page layout exists for i" or "a shared
            // layout is set".
            if (mTabViewLayoutIds != null && i < mTabViewLayoutIds.length || mTabViewLayoutId != 0) {
                tab = inflater.inflate(mTabViewLayoutIds != null && i < mTabViewLayoutIds.length ? mTabViewLayoutIds[i] : mTabViewLayoutId, mTabStrip, false);
                // The title stays null if the layout has no view with this id, and then no text is
                // set.
                title = (TextView) tab.findViewById(mTabViewTextViewId);
            } else {
                title = new TextView(getContext());
                title.setGravity(Gravity.CENTER);
                tab = title;
            }
            // With the save flag on, a title that already has text keeps it; a null page title
            // never overwrites anything.
            if (title != null && (!mSaveRelationBetweenFragmentAndTitle || title.getText().length() == 0)
                    && adapter.getPageTitle(i) != null) {
                title.setText(adapter.getPageTitle(i));
            }
            // E.g. widths {100, 200}, mTabWidth 0 and three pages give 100 px, 200 px, then width
            // 0 with weight 1.
            LinearLayout.LayoutParams params = mTabViewWidths != null && i < mTabViewWidths.length
                    ? new LinearLayout.LayoutParams(mTabViewWidths[i], LayoutParams.MATCH_PARENT)
                    : mTabWidth > 0 ? new LinearLayout.LayoutParams(mTabWidth, LayoutParams.MATCH_PARENT)
                    : new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            final int page = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(page);
                }
            });
            // onPageSelected is not called for the page already showing, so the first selection is
            // set here.
            tab.setSelected(i == viewPager.getCurrentItem());
            mTabStrip.addView(tab, params);
            if (adapter instanceof FragmentPagerAdapter) {
                // The key is whatever getItem returns for page i.
                mFragmentViewMap.put(((FragmentPagerAdapter) adapter).getItem(i), tab);
            }
        }
        // Places the indicator under the current page before any scroll event arrives.
        mTabStrip.onPageScrolled(viewPager.getCurrentItem(), 0);
    }

    /**
     * The tabs side by side, centred when narrower than the row, with the bottom border, the
     * dividers and the indicator drawn over them.
     */
    private static class TabStrip extends LinearLayout {

        /**
         * Package-visible, so the outer class's setters write these fields directly.
         */
        final Paint mBottomBorderPaint = new Paint();
        final Paint mIndicatorPaint = new Paint();
        final Paint mDividerPaint = new Paint();
        int mBottomBorderThickness;
        int mIndicatorThickness;
        boolean mDrawIndicator = true;
        /**
         * The page left of the indicator; mOffset is the 0 to 1 fraction moved toward the next
         * page.
         */
        private int mPosition;
        private float mOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout would otherwise skip onDraw and nothing here would be painted.
            setWillNotDraw(false);
            // Centres the tabs when fixed widths add up to less than the row.
            setGravity(Gravity.CENTER_HORIZONTAL);
            float density = context.getResources().getDisplayMetrics().density;
            // Scales by density; at density 3 the border is 3 px and the indicator 6 px.
            mBottomBorderThickness = (int) density;
            mIndicatorThickness = (int) (2 * density);
            mBottomBorderPaint.setColor(0x26000000);
            mIndicatorPaint.setColor(0xff33b5e5);
            mDividerPaint.setColor(0x20000000);
        }

        void onPageScrolled(int position, float offset) {
            mPosition = position;
            mOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int height = getHeight();
            if (getChildCount() > 0 && mDrawIndicator) {
                // The clamp keeps a position past the last tab on the last tab.
                View selected = getChildAt(Math.min(mPosition, getChildCount() - 1));
                float left = selected.getLeft();
                float right = selected.getRight();
                // Blends toward the next tab; e.g. offset 0.25, tab 0 to 100, next 100 to 200
                // gives 25 to 125.
                if (mOffset > 0 && mPosition < getChildCount() - 1) {
                    View next = getChildAt(mPosition + 1);
                    left = mOffset * next.getLeft() + (1 - mOffset) * left;
                    right = mOffset * next.getRight() + (1 - mOffset) * right;
                }
                canvas.drawRect(left, height - mIndicatorThickness, right, height, mIndicatorPaint);
            }
            // Dividers go between tabs only: one at the right edge of each tab but the last, over
            // the middle half of the height.
            for (int i = 0; i < getChildCount() - 1; i++) {
                View child = getChildAt(i);
                canvas.drawLine(child.getRight(), height / 4f, child.getRight(), height * 3 / 4f, mDividerPaint);
            }
            // Drawn last, so the border lies over the indicator's bottom pixels.
            canvas.drawRect(0, height - mBottomBorderThickness, getWidth(), height, mBottomBorderPaint);
        }
    }
}
