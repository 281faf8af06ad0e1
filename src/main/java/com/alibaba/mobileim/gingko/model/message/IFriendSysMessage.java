/*
 * System message about friends; isRecFriend flags a friend recommendation.
 */
package com.alibaba.mobileim.gingko.model.message;

public interface IFriendSysMessage extends ISysMessage {
    boolean isRecFriend();
}
