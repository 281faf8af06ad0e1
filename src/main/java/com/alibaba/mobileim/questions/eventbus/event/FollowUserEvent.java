/*
 * Event carrying an acting user id, a target user id, a follow flag and the screen it came from.
 */
package com.alibaba.mobileim.questions.eventbus.event;

public class FollowUserEvent {

    public enum FROM_TYPE {USER_DETAIL, FAN_LIST, FOLLOWED_LIST, ANSWER_DETAIL};

    public long operatorId;

    public long targetId;

    public FROM_TYPE type;

    public boolean isFavor;

    /**
     * Parameters are assigned in a different order than declared, with no effect on the result.
     */
    public FollowUserEvent(long _operatorId, long _targetId, FROM_TYPE _type, boolean _isFavor){
        this.operatorId = _operatorId;
        this.type = _type;
        this.isFavor = _isFavor;
        this.targetId = _targetId;
    }
}
