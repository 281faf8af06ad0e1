/*
 * Event for a change to a question; FOLLOW is the only info type, with booleanValue as its flag.
 */
package com.alibaba.mobileim.questions.eventbus.event;

public class QuestionInfoChangedEvent {

    public enum INFO_TYPE {FOLLOW};

    public long questionId;
    public INFO_TYPE infoType;
    public boolean booleanValue;

    public QuestionInfoChangedEvent(long questionId, INFO_TYPE infoType, boolean booleanValue){
        this.questionId = questionId;
        this.infoType = infoType;
        this.booleanValue = booleanValue;
    }

}
