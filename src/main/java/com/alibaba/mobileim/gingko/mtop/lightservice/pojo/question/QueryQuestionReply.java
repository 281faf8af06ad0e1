/*
 * Holds one reply of the kind QueryQuestionItem keeps in its replyList: ids, nick and name,
 * content, creation time and errorRet, all as strings. Nothing is checked, and every field reads
 * null until its setter runs.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.question;

public class QueryQuestionReply {

    private String feedbackId;
    private String nick;
    private String name;
    private String content;
    /**
     * Kept as text, like the item's own gmtCreate; no parsing happens here.
     */
    private String gmtCreate;
    private String errorRet;

    public String getFeedbackId() {
        return feedbackId;
    }

    public void setFeedbackId(String feedbackId) {
        this.feedbackId = feedbackId;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public String getErrorRet() {
        return errorRet;
    }

    public void setErrorRet(String errorRet) {
        this.errorRet = errorRet;
    }
}
