/*
 * Event for a like or dislike change on an answer. booleanValue holds the flag for infoType, and
 * from names the screen that raised it.
 */
package com.alibaba.mobileim.questions.eventbus.event;

public class AnswerInfoChangedEvent {

    public enum FROM_TYPE {ANSWER_DETAIL, QUESTION_DETAIL};

    public enum INFO_TYPE {LIKE, DISLIKE};

    public long questionId;
    public long answerId;
    public INFO_TYPE infoType;
    public boolean booleanValue;
    public FROM_TYPE from;

    public AnswerInfoChangedEvent(long questionId, long answerId, INFO_TYPE infoType, boolean booleanValue, FROM_TYPE from){
        this.questionId = questionId;
        this.answerId = answerId;
        this.infoType = infoType;
        this.booleanValue = booleanValue;
        this.from = from;
    }
}
