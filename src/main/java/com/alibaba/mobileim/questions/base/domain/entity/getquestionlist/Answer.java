/*
 * Holds one answer to a question: its ids, counters, the creator, two share links, the question
 * card it belongs to, and its content. The content arrives as JSON text in answerContent and is
 * turned into an AnswerContent on demand, then cached in answerContentObj. The parse runs either
 * the first time getAnswerContentObj is called or when unPackAnswerContent is called. Several
 * counter and flag getters turn null into 0 or false.
 */
package com.alibaba.mobileim.questions.base.domain.entity.getquestionlist;

import android.text.TextUtils;

import com.alibaba.mobileim.utility.JSONUtil;

import java.io.Serializable;

public class Answer implements Serializable {

    private Long id;
    private Long questionId;
    private Integer commentNu;
    private Integer collectNu;
    private Boolean isCollect;
    private Integer disLikeNu;
    private Boolean isDisLike;
    private Long createrId;
    private String createrNick;
    private String createrAvator;
    private String answerContent;
    /**
     * Parsed form of answerContent, filled lazily. Because Answer is Serializable, once this is
     * filled it is serialized along with the raw string.
     */
    private AnswerContent answerContentObj;
    /**
     * A CardContent can hold a list of Answer, so an answer and its question card can refer to
     * each other in a nested graph.
     */
    private CardContent questionContent;
    private String urlShareAnswerToWeChatOnly;
    private String urlShareAnswerToPlatformOtherThanWeChat;

    /**
     * Sets the cache directly. Once it is non-null, neither parsing path runs again, so a later
     * setAnswerContent does not change what getAnswerContentObj returns.
     */
    public void setAnswerContentObj(AnswerContent answerContentObj) {
        this.answerContentObj = answerContentObj;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getQuestionId() {
        return questionId;
    }

    public void setQuestionId(Long questionId) {
        this.questionId = questionId;
    }

    /**
     * Turns a null count into 0, so callers can unbox it without a null check. The same holds for
     * collectNu and disLikeNu below, and getIsCollect turns null into false.
     */
    public Integer getCommentNu() {
        return commentNu == null ? 0 : commentNu;
    }

    public void setCommentNu(Integer commentNu) {
        this.commentNu = commentNu;
    }

    public Integer getCollectNu() {
        return collectNu == null ? 0 : collectNu;
    }

    public void setCollectNu(Integer collectNu) {
        this.collectNu = collectNu;
    }

    public Boolean getIsCollect() {
        return isCollect == null ? false : isCollect;
    }

    public void setIsCollect(Boolean isCollect) {
        this.isCollect = isCollect;
    }

    public Integer getDisLikeNu() {
        return disLikeNu == null ? 0 : disLikeNu;
    }

    public void setDisLikeNu(Integer disLikeNu) {
        this.disLikeNu = disLikeNu;
    }

    /**
     * Unlike getIsCollect, this returns the stored value as is, so it can be null.
     */
    public Boolean getIsDisLike() {
        return isDisLike;
    }

    public void setIsDisLike(Boolean isDisLike) {
        this.isDisLike = isDisLike;
    }

    public Long getCreaterId() {
        return createrId;
    }

    public void setCreaterId(Long createrId) {
        this.createrId = createrId;
    }

    public String getCreaterNick() {
        return createrNick;
    }

    public void setCreaterNick(String createrNick) {
        this.createrNick = createrNick;
    }

    public String getCreaterAvator() {
        return createrAvator;
    }

    public void setCreaterAvator(String createrAvator) {
        this.createrAvator = createrAvator;
    }

    public String getAnswerContent() {
        return answerContent;
    }

    public void setAnswerContent(String answerContent) {
        this.answerContent = answerContent;
    }

    /**
     * Parses only when nothing is cached and the raw text is non-null. An empty string is still
     * passed to JSONUtil.make. If the parse yields null, the cache stays null and the next call
     * tries again.
     */
    public AnswerContent getAnswerContentObj() {
        if (answerContentObj == null && answerContent != null) {
            answerContentObj = JSONUtil.make(answerContent, AnswerContent.class);
        }
        return answerContentObj;
    }

    /**
     * 解包详情
     */
    public void unPackAnswerContent() {
        // Does the same work as getAnswerContentObj, but TextUtils.isEmpty also skips an empty
        // string, and nothing is returned. Callers use it to fill the cache ahead of time.
        if (answerContentObj == null && !TextUtils.isEmpty(answerContent)) {
            answerContentObj = JSONUtil.make(answerContent, AnswerContent.class);
        }
    }

    public CardContent getQuestionContent() {
        return questionContent;
    }

    public void setQuestionContent(CardContent questionContent) {
        this.questionContent = questionContent;
    }

    public String getUrlShareAnswerToWeChatOnly() {
        return urlShareAnswerToWeChatOnly;
    }

    public void setUrlShareAnswerToWeChatOnly(String urlShareAnswerToWeChatOnly) {
        this.urlShareAnswerToWeChatOnly = urlShareAnswerToWeChatOnly;
    }

    public String getUrlShareAnswerToPlatformOtherThanWeChat() {
        return urlShareAnswerToPlatformOtherThanWeChat;
    }

    public void setUrlShareAnswerToPlatformOtherThanWeChat(String urlShareAnswerToPlatformOtherThanWeChat) {
        this.urlShareAnswerToPlatformOtherThanWeChat = urlShareAnswerToPlatformOtherThanWeChat;
    }
}
