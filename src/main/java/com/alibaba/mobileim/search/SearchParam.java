package com.alibaba.mobileim.search;

/**
 * What a search looks for: the keyword and the kind of content (2 is messages).
 */
public class SearchParam {

    private String keyword;
    private int contentType;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    @Override
    public String toString() {
        return "SearchParam{keyword=" + keyword + ", contentType=" + contentType + "}";
    }
}
