/*
 * Wraps any adapter given to the grid in a HeaderAdapter. The wrapper reserves the leading
 * positions for header cells and shifts every later position back onto the wrapped adapter. It
 * also listens to the wrapped adapter and passes its change notices on. setAdapter unregisters
 * that listener from the previous adapter before wrapping the new one. FullWidthLayout measures
 * the header cells, so the first cell of a row spans the grid and the empty cells beside it copy
 * its height.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid with header views above its items. Each header takes a whole row: its first cell holds
 * the header stretched to the grid's width and the others stay empty, so the adapter's items
 * start getHeaderViewCount() * getNumColumns() positions in.
 */
public class HeaderGridView extends GridView {

    /**
     * Headers in order; header i fills row i. Adding a header only appends it here and sends no
     * notice to the adapter.
     */
    private final List<View> mHeaders = new ArrayList<View>();

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View v) {
        mHeaders.add(v);
    }

    public int getHeaderViewCount() {
        return mHeaders.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        ListAdapter old = getAdapter();
        // Detaches the old wrapper's observer, so a replaced adapter no longer drives this grid's
        // updates.
        if (old instanceof HeaderAdapter) {
            ((HeaderAdapter) old).mAdapter.unregisterDataSetObserver(((HeaderAdapter) old).mObserver);
        }
        // A null adapter is passed on as null and is not wrapped.
        super.setAdapter(adapter == null ? null : new HeaderAdapter(adapter));
    }

    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;
        /**
         * Kept so that setAdapter can unregister it when the adapter is replaced.
         */
        private android.database.DataSetObserver mObserver;

        HeaderAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            adapter.registerDataSetObserver(mObserver = new android.database.DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int headerCells() {
            // The column count is treated as one when getNumColumns() is not positive. With 2
            // headers and 3 columns there are 6 header cells, and the wrapped item 0 sits at
            // position 6.
            return mHeaders.size() * Math.max(getNumColumns(), 1);
        }

        @Override
        public int getCount() {
            return headerCells() + mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : mAdapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : mAdapter.getItemId(position - headerCells());
        }

        @Override
        public boolean isEnabled(int position) {
            // Header cells are never enabled, so they cannot be clicked or selected.
            return position >= headerCells() && mAdapter.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            // Adds one view type for header cells. It is numbered with the wrapped adapter's type
            // count, so it cannot clash with the wrapped types 0 to n-1.
            return mAdapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position < headerCells() ? mAdapter.getViewTypeCount() : mAdapter.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return mAdapter.getView(position - headerCells(), convertView, parent);
            }
            // A new cell is built on every call and convertView is ignored here, so a header cell
            // is never recycled for another header.
            FullWidthLayout cell = new FullWidthLayout(getContext());
            // Dividing by the columns gives the header's row. With 3 columns, position 4 is row 1
            // and column 1, so it becomes an empty twin of header 1.
            View header = mHeaders.get(position / Math.max(getNumColumns(), 1));
            if (position % Math.max(getNumColumns(), 1) == 0) {
                // The header is taken out of the cell that held it before, since a view can have
                // only one parent.
                if (header.getParent() instanceof ViewGroup) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                cell.addView(header);
            } else {
                // An empty cell keeps only a reference to the header, which it uses to match the
                // header's height.
                cell.mTwin = header;
            }
            return cell;
        }
    }

    /**
     * A header cell as wide as the grid; an empty cell of the same row takes the header's height.
     */
    private class FullWidthLayout extends FrameLayout {
        View mTwin;

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The cell is given the grid's inner width rather than the column width, so the header
            // in the first cell stretches across the whole row.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            if (mTwin != null) {
                // An empty cell takes the height last measured for its header, so every cell in
                // the row lines up with the header.
                setMeasuredDimension(getMeasuredWidth(), mTwin.getMeasuredHeight());
            }
        }
    }
}
