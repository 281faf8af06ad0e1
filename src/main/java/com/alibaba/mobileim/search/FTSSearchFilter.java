/*
 * Works as an Android Filter: performFiltering runs on the filter's worker thread, sets the typed
 * text as the keyword of each registered task, calls its syncSearch and joins the results in
 * registration order. publishResults then runs on the UI thread and stores the list for
 * getResultList.
 */
package com.alibaba.mobileim.search;

import android.widget.Filter;

import com.alibaba.mobileim.gingko.presenter.search.SearchResultData;
import com.alibaba.mobileim.search.task.BaseSearchTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs every search task of the page for the typed text, off the UI thread, and gathers their
 * results.
 */
public class FTSSearchFilter extends Filter {

    private final List<BaseSearchTask> mTasks = new ArrayList<BaseSearchTask>();
    private List<SearchResultData> mResultList = new ArrayList<SearchResultData>();

    public void addSearchTask(BaseSearchTask task) {
        // Null tasks and tasks already registered are ignored, so each task searches once per
        // pass.
        if (task != null && !mTasks.contains(task)) {
            mTasks.add(task);
        }
    }

    public List<SearchResultData> getResultList() {
        return mResultList;
    }

    @Override
    protected FilterResults performFiltering(CharSequence prefix) {
        List<SearchResultData> values = new ArrayList<SearchResultData>();
        // A null prefix searches with the empty keyword.
        String keyword = prefix == null ? "" : prefix.toString();
        for (BaseSearchTask task : mTasks) {
            if (task.getSearchParam() == null) {
                // A task without parameters first gets a fresh SearchParam, so setKeyword below
                // has an object to work on.
                task.init(new SearchParam(), null);
            }
            task.getSearchParam().setKeyword(keyword);
            List<SearchResultData> result = task.syncSearch();
            if (result != null) {
                values.addAll(result);
            }
        }
        FilterResults results = new FilterResults();
        results.values = values;
        results.count = values.size();
        return results;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Null values become an empty list; the stored list is only replaced here.
        mResultList = results.values == null ? new ArrayList<SearchResultData>() : (List<SearchResultData>) results.values;
    }
}
