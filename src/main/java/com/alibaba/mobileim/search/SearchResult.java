package com.alibaba.mobileim.search;

import java.util.List;

/**
 * The items one search task found, with the param it searched for.
 */
public class SearchResult<T> {

    private List<T> result;
    private SearchParam searchParam;

    public List<T> getResult() {
        return result;
    }

    public void setResult(List<T> result) {
        this.result = result;
    }

    public SearchParam getSearchParam() {
        return searchParam;
    }

    public void setSearchParam(SearchParam searchParam) {
        this.searchParam = searchParam;
    }
}
