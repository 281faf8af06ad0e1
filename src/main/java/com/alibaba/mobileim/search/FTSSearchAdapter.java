/*
 * Adapts a list of SearchResultData for an AdapterView. Each row's getType decides how it is
 * drawn: title, more and online rows become plain padded TextViews built here, while any other row
 * goes to the BaseSearchTask stored in the tasks map under the row's task mark. The data list and
 * the map are held by reference, so the caller's changes appear after notifyDataSetChanged.
 */
package com.alibaba.mobileim.search;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.mobileim.gingko.presenter.search.SearchResultData;
import com.alibaba.mobileim.search.task.BaseSearchTask;
import com.alibaba.mobileim.utility.UserContext;

import java.util.List;
import java.util.Map;

/**
 * The search page's result list: group titles (type 2), "more" rows (4), online-search rows (8),
 * and the results, each drawn by the task that found it.
 */
public class FTSSearchAdapter extends BaseAdapter {

    private static final int TYPE_TITLE = 2;
    private static final int TYPE_MORE = 4;
    private static final int TYPE_ONLINE = 8;

    private final Activity mActivity;
    private final List<SearchResultData> mData;
    private final Map<String, BaseSearchTask> mTasks;
    private int mMaxVisibleCount;

    public FTSSearchAdapter(Activity activity, List<SearchResultData> data, UserContext userContext,
                            Map<String, BaseSearchTask> tasks) {
        mActivity = activity;
        mData = data;
        mTasks = tasks;
    }

    public void setMaxVisibleCount(int count) {
        mMaxVisibleCount = count;
    }

    /**
     * Redraws the rows, so the tasks load the images of those now visible.
     */
    public void loadAsyncTask() {
        notifyDataSetChanged();
    }

    public void notifyDataSetChangedWithAsyncLoad() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public SearchResultData getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchResultData data = getItem(position);
        int type = data.getType();
        if (type == TYPE_TITLE || type == TYPE_MORE || type == TYPE_ONLINE) {
            TextView text = new TextView(mActivity);
            // Converts 10dp to pixels and truncates: at density 1.5 this gives 15 px.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    mActivity.getResources().getDisplayMetrics());
            text.setPadding(padding, padding, padding, padding);
            text.setText(String.valueOf(data.getExtra()));
            // Titles keep the default text color; more and online rows get blue text.
            if (type != TYPE_TITLE) {
                text.setTextColor(Color.rgb(0x33, 0x66, 0xcc));
            }
            return text;
        }
        // The row's task mark must be a key of the tasks map; when nothing matches, an empty View
        // is returned so the list still has a row at this position.
        BaseSearchTask task = mTasks.get(data.getSearchTaskMark());
        if (task == null) {
            return new View(mActivity);
        }
        return task.inflateView(null, parent, position, data);
    }
}
