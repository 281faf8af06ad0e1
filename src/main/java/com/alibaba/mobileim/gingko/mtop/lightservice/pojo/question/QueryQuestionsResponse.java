/*
 * Holds one page of QueryQuestionItem entries together with a total count, a hasMore flag and a
 * content string, stored exactly as set.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.question;

import java.util.List;

public class QueryQuestionsResponse {

    /**
     * Kept by reference and null until set, while totalCount and hasMore start at 0 and false.
     */
    private List<QueryQuestionItem> dataList;
    private int totalCount;
    private boolean hasMore;
    private String content;

    public List<QueryQuestionItem> getDataList() {
        return dataList;
    }

    public void setDataList(List<QueryQuestionItem> dataList) {
        this.dataList = dataList;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
