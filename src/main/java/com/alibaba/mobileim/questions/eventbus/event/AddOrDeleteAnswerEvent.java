/*
 * Event naming a question, one of its answers, and whether that answer was added or deleted.
 */
package com.alibaba.mobileim.questions.eventbus.event;

public class AddOrDeleteAnswerEvent {

    public long questionId;
    public long answerId;

    public ANSWER_TYPE type;

    /**
     * Argument order is question id, type, answer id, unlike the field order.
     */
    public AddOrDeleteAnswerEvent(long questionId, ANSWER_TYPE type, long answerId){
        this.answerId = answerId;
        this.questionId = questionId;
        this.type = type;
    }

    public enum ANSWER_TYPE{ADD, DELETE}
}
