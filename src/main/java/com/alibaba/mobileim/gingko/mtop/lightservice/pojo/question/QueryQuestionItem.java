/*
 * Holds one entry made of user fields, activity fields, content, a creation time and a list of
 * QueryQuestionReply. Every field is plain state behind a getter and setter. Nothing is checked,
 * so any field, the reply list included, reads null until it is set.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.question;

import java.util.List;

public class QueryQuestionItem {

    private String feedbackId;
    private String activityId;
    private String activityTitle;
    private String userId;
    private String nick;
    private String name;
    private String avatar;
    private String content;
    /**
     * The creation time is kept as text exactly as set; nothing here parses or compares it.
     */
    private String gmtCreate;
    /**
     * Stored and returned by reference without copying, so changes made through the list a caller
     * passed in or got back show up here too.
     */
    private List<QueryQuestionReply> replyList;
    private String errorRet;

    public String getFeedbackId() {
        return feedbackId;
    }

    public void setFeedbackId(String feedbackId) {
        this.feedbackId = feedbackId;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public void setActivityTitle(String activityTitle) {
        this.activityTitle = activityTitle;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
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

    public List<QueryQuestionReply> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<QueryQuestionReply> replyList) {
        this.replyList = replyList;
    }

    public String getErrorRet() {
        return errorRet;
    }

    public void setErrorRet(String errorRet) {
        this.errorRet = errorRet;
    }
}
