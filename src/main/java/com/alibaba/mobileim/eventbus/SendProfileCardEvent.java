/*
 * Carries either a profile card message with its target id, or a set of user ids, depending on the
 * constructor used. Fields that the chosen constructor does not set stay null.
 */
package com.alibaba.mobileim.eventbus;

import com.alibaba.mobileim.gingko.model.message.ProfileCardMessage;

import java.util.Set;

public class SendProfileCardEvent {
    public ProfileCardMessage mMessage;
    public String mTargetId;
    public Set<String> mUserIds;
    /**
     * Stays false unless the three-argument constructor sets it.
     */
    public boolean isShareToTribe = false;



    public SendProfileCardEvent(ProfileCardMessage message, String targetId) {
        mMessage = message;
        mTargetId = targetId;
    }

    public SendProfileCardEvent(ProfileCardMessage message, String targetId, boolean isShareToTribe) {
        mMessage = message;
        mTargetId = targetId;
        this.isShareToTribe = isShareToTribe;
    }

    public SendProfileCardEvent(Set<String> userIds) {
        mUserIds = userIds;
    }
}
