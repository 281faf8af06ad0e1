/*
 * Mutable holder for a matched URL: its numeric code, extracted params, the URL and its rule text.
 * Each field stays 0 or null until its setter is called.
 */
package com.alibaba.mobileim.xblink.filter.rule;

import java.util.Map;

public class URLInfo {

    private int code;
    private Map<String, String> params;
    private String url;
    private String rule;

    public int getCode() {
        return code;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getUrl() {
        return url;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
