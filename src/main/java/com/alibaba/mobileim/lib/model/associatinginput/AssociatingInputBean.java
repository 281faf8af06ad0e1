/*
 * Holds one associating-input result: the seller, the keyword typed, the suggested questions, and
 * an optional analysis list set after construction.
 */
package com.alibaba.mobileim.lib.model.associatinginput;

import java.util.List;

/**
 * The questions similar to what the buyer typed, as the shop's service suggested them.
 */
public class AssociatingInputBean {

    /**
     * One suggested question: its text plus the message id the suggestion carries.
     */
    public static class Question {
        private final int msgId;
        private final String content;

        public Question(int msgId, String content) {
            this.msgId = msgId;
            this.content = content;
        }

        public int getMsgId() {
            return msgId;
        }

        public String getContent() {
            return content;
        }
    }

    private final String sellerNick;
    private final String keyword;
    private final List<Question> questions;
    /**
     * Not set by the constructor, so it stays null until setAnalysis is called.
     */
    private List<String> analysis;

    public AssociatingInputBean(String sellerNick, String keyword, List<Question> questions) {
        this.sellerNick = sellerNick;
        this.keyword = keyword;
        this.questions = questions;
    }

    public String getSellerNick() {
        return sellerNick;
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * Returns the list given to the constructor, not a copy.
     */
    public List<Question> getQuestions() {
        return questions;
    }

    public List<String> getAnalysis() {
        return analysis;
    }

    public void setAnalysis(List<String> analysis) {
        this.analysis = analysis;
    }
}
