/*
 * Carries a feed id and a result flag exactly as set; result reads false and feedId null until
 * their setters run.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.question;

public class DeleteAnswerResponse {

    private String feedId;
    private boolean result;

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
