package com.alibaba.mobileim.channel.event;

import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.IReadedNotify;
import com.alibaba.mobileim.channel.message.ITribeSysMsg;

import java.util.List;

/**
 * Tribe (group) messages, invitations and read times.
 */
public interface ITribeMessageCallback {

    boolean onTribeMessage(long tribeId, List<IMsg> msgs, boolean dingdong);

    boolean onTribeMessage(long tribeId, List<IMsg> msgs, int unreadCount, boolean dingdong);

    boolean onTribeSysMessage(long tribeId, List<ITribeSysMsg> msgs, boolean dingdong);

    boolean onTribeInvite(long tribeId, String tribeName, int tribeType, String inviterId, String recommender,
                          String extraData, boolean dingdong);

    void onTribeReadTime(long tribeId, int time);

    void onTribeReadTimes(List<IReadedNotify> readTimes, boolean online);

    void onOtherTribeMsg(String operation, String data, int length, int encodeType, String pushId, boolean moreMessage);
}
