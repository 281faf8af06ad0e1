/*
 * Row shape shared by the four cache tables: a string key, a text value, a time and an extra
 * string, which CacheEntryDao maps column by column.
 */
package com.alibaba.mobileim.questions.data.source.dao;

/**
 * One cached reply: the JSON of a query's response under the query's key.
 */
public class CacheEntry {

    private String key;
    private String value;
    /**
     * Boxed Long, so a row whose TIME column is NULL reads back as null rather than 0.
     */
    private Long time;
    private String extra;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
