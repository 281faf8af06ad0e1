/*
 * Generic page of a paged reply: the items of one page, plus the page number and the totals, all
 * kept as the strings that arrive.
 */
package com.alibaba.mobileim.questions.base.domain.entity.base;

import java.util.List;

/**
 * One page of a paged query: the items and where the page stands.
 */
public class PageModule<T> {
    private List<T> list;
    /**
     * The page counters are strings, so callers must parse them and handle null or non-numeric
     * text themselves.
     */
    private String page;
    private String totalPage;
    private String totalRecord;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(String totalPage) {
        this.totalPage = totalPage;
    }

    public String getTotalRecord() {
        return totalRecord;
    }

    public void setTotalRecord(String totalRecord) {
        this.totalRecord = totalRecord;
    }
}
