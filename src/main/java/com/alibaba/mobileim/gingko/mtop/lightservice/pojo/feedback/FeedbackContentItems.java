/*
 * Holds unpacked feedback: the text plus a list of picture URLs.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.feedback;

import java.util.ArrayList;
import java.util.List;

public class FeedbackContentItems {

    private String content;
    /**
     * Starts as an empty list so a fresh instance has non-null urls; setUrls can still replace it
     * with null.
     */
    private List<String> urls = new ArrayList<String>();

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }
}
