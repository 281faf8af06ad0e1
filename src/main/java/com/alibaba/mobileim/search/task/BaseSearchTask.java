package com.alibaba.mobileim.search.task;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobileim.gingko.presenter.search.SearchResultData;
import com.alibaba.mobileim.search.SearchParam;
import com.alibaba.mobileim.search.SearchResult;
import com.alibaba.mobileim.search.task.ui.OnlineViewItemInflater;
import com.alibaba.mobileim.utility.UserContext;

import java.util.List;

/**
 * One kind of search on the search page (contacts, tribes, messages, ...): it prepares its data,
 * searches for the param's keyword, draws its result rows and handles taps on them. Its results
 * are shown under its title, at most getMoreLimit() of them when several kinds are shown.
 */
public abstract class BaseSearchTask {

    private static final int DEFAULT_MORE_LIMIT = 3;

    protected String title;
    private SearchParam searchParam;
    private final SearchResult<SearchResultData> searchResult = new SearchResult<SearchResultData>();
    private OnlineViewItemInflater onlineViewItemInflater;

    public void init(SearchParam searchParam, Object notify) {
        this.searchParam = searchParam;
    }

    public abstract void prepareData(UserContext userContext, Context context);

    public abstract List<SearchResultData> doSearchImpl();

    public abstract View inflateView(View convertView, ViewGroup parent, int position, SearchResultData result);

    public abstract void onItemClick(SearchResultData result);

    /**
     * Searches on the calling thread and keeps the result for getSearchResult().
     */
    public final List<SearchResultData> syncSearch() {
        List<SearchResultData> result = doSearchImpl();
        searchResult.setResult(result);
        searchResult.setSearchParam(searchParam);
        return result;
    }

    public SearchParam getSearchParam() {
        return searchParam;
    }

    public SearchResult<SearchResultData> getSearchResult() {
        return searchResult;
    }

    /**
     * Tells tasks apart on the page; one task of each class.
     */
    public String getTaskMark() {
        return getClass().getName();
    }

    public String getTitle() {
        return title;
    }

    public int getMoreLimit() {
        return DEFAULT_MORE_LIMIT;
    }

    public OnlineViewItemInflater getOnlineViewItemInflater() {
        return onlineViewItemInflater;
    }

    public void setOnlineViewItemInflater(OnlineViewItemInflater inflater) {
        this.onlineViewItemInflater = inflater;
    }
}
