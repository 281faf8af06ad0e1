/*
 * Shows the saved search records as plain text rows, one record per row. setDataList swaps in a
 * new list and asks the list view to redraw.
 */
package com.alibaba.mobileim.search;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The list of earlier searches; a tap on one is handled by the fragment's item click.
 */
public class FTSSearchRedordAdapter extends BaseAdapter {

    private final Activity mActivity;
    private List<FTSSearchRecordMgr.RecordItem> mItems;

    public FTSSearchRedordAdapter(Activity activity, List<FTSSearchRecordMgr.RecordItem> items, FTSSearchFragment fragment) {
        mActivity = activity;
        mItems = items;
    }

    public void setDataList(List<FTSSearchRecordMgr.RecordItem> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows, so the adapter may be built before any records are
        // loaded.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public FTSSearchRecordMgr.RecordItem getItem(int position) {
        // There is no null check here because the list view only asks for positions below
        // getCount().
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so the same record gets a new id once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is a TextView; any other view is replaced by a new
        // one.
        TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(mActivity);
        // The 12dp padding is turned into pixels on each call; at a density of 2.0 it becomes 24
        // px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                mActivity.getResources().getDisplayMetrics());
        text.setPadding(padding, padding, padding, padding);
        text.setText(getItem(position).data);
        return text;
    }
}
