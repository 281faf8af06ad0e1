/*
 * Holds one question card as delivered in a question list: ids, creator, counters, share links,
 * advert fields, status values, timestamps as strings, and the answers shown under the card. The
 * pics field is a comma-separated string that getPicList splits once and caches in picList. Some
 * getters supply defaults for null: answerNu and favorNu give 0, and anon gives 1. Fields such as
 * isFavor and the timestamps are returned exactly as stored.
 */
package com.alibaba.mobileim.questions.base.domain.entity.getquestionlist;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CardContent implements Serializable{
    private Long id;
    private Long answerNu;
    private Integer anon;
    private String content;
    private Long createrId;
    private String createrNick;
    private String createrAvator;
    private String urlShareQuestionToWeChatOnly;
    private String urlShareQuestionToPlatformOtherThanWeChat;
    private Integer favorNu;
    private Boolean isFavor;
    private String pics;
    /**
     * Cache derived from pics. It is filled on the first getPicList call and is not cleared by
     * setPics.
     */
    private ArrayList<String> picList;
    private String highLightWord;
    /**
     * Starts as an empty list, so getAnswers returns non-null until setAnswers stores null.
     */
    private List<Answer> answers = new ArrayList<>();
    private String action;
    private String advContent;
    private String advPic;
    /**
     * Primitive ints, so unset values read as 0 rather than null. The same holds for status.
     */
    private int env;
    private int status;
    private String gmtCreate;
    private String gmtModified;

    public int getEnv() {
        return env;
    }

    public void setEnv(int env) {
        this.env = env;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public String getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(String gmtModified) {
        this.gmtModified = gmtModified;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * A null count becomes 0L so callers can unbox it safely.
     */
    public Long getAnswerNu() {
        return answerNu == null ? 0 : answerNu;
    }

    public void setAnswerNu(Long answerNu) {
        this.answerNu = answerNu;
    }

    /**
     * When unset this defaults to 1, not 0, so a missing value is treated the same as an explicit
     * 1.
     */
    public Integer getAnon() {
        return anon == null ? 1 : anon;
    }

    public void setAnon(Integer anon) {
        this.anon = anon;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    /**
     * A null count becomes 0. getIsFavor below has no such default and can return null.
     */
    public Integer getFavorNu() {
        return favorNu == null ? 0 : favorNu;
    }

    public void setFavorNu(Integer favorNu) {
        this.favorNu = favorNu;
    }

    public Boolean getIsFavor() {
        return isFavor;
    }

    public void setIsFavor(Boolean isFavor) {
        this.isFavor = isFavor;
    }

    public String getPics() {
        return pics;
    }

    /**
     * Splits only when no list is cached and pics is neither null nor empty. Otherwise it returns
     * the cached list, which is null if pics was empty when first read. Both branches return the
     * same field.
     */
    public ArrayList<String> getPicList() {
        if (picList == null && !TextUtils.isEmpty(pics)) {
            picList = new ArrayList<>();
            // String.split drops trailing empty pieces. For example, "a,,b," gives ["a", "", "b"],
            // and "," gives an empty array.
            String[] arr = pics.split(",");
            // split never returns null, so the length test is what matters. A pics value of ","
            // leaves picList as an empty, non-null list.
            if (arr != null && arr.length > 0) {
                for (String ele : arr) {
                    picList.add(ele);
                }
            }
            return picList;
        } else {
            return picList;
        }

    }

    /**
     * Only replaces the raw string. A previously built picList stays cached, so getPicList keeps
     * returning the old pieces.
     */
    public void setPics(String pics) {
        this.pics = pics;
    }

    public String getHighLightWord() {
        return highLightWord;
    }

    public void setHighLightWord(String highLightWord) {
        this.highLightWord = highLightWord;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it show up here.
     * Passing null makes getAnswers return null.
     */
    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAdvContent() {
        return advContent;
    }

    public void setAdvContent(String advContent) {
        this.advContent = advContent;
    }

    public String getAdvPic() {
        return advPic;
    }

    public void setAdvPic(String advPic) {
        this.advPic = advPic;
    }

    public String getUrlShareQuestionToWeChatOnly() {
        return urlShareQuestionToWeChatOnly;
    }

    public void setUrlShareQuestionToWeChatOnly(String urlShareQuestionToWeChatOnly) {
        this.urlShareQuestionToWeChatOnly = urlShareQuestionToWeChatOnly;
    }

    public String getUrlShareQuestionToPlatformOtherThanWeChat() {
        return urlShareQuestionToPlatformOtherThanWeChat;
    }

    public void setUrlShareQuestionToPlatformOtherThanWeChat(String urlShareQuestionToPlatformOtherThanWeChat) {
        this.urlShareQuestionToPlatformOtherThanWeChat = urlShareQuestionToPlatformOtherThanWeChat;
    }
}
