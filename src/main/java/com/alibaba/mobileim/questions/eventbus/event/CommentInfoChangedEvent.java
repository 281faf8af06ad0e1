/*
 * Event carrying a question id, an answer id and a numeric value tied to that answer's comments.
 */
package com.alibaba.mobileim.questions.eventbus.event;

public class CommentInfoChangedEvent {

    public long questionId;
    public long answerId;
    public long value;

    public CommentInfoChangedEvent(long questionId, long answerId, long value){
        this.questionId = questionId;
        this.answerId = answerId;
        this.value = value;
    }
}
