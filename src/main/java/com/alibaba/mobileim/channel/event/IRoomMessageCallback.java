package com.alibaba.mobileim.channel.event;

import com.alibaba.mobileim.itfpack.MpcsstrcPacker.RoomUserInfo;

import java.util.List;

/**
 * Room (temporary group chat) events.
 */
public interface IRoomMessageCallback {

    /** new messages in these rooms */
    void onRoomsMessageNotify(List<String> lids);

    void onRoomMessageNotify(String lid);

    void onCreateRoom(String lid, String name, long createTime, long unreadTime, List<RoomUserInfo> userList);

    /** true when the change was taken */
    boolean onRoomMemberChange(String lid, String fromId, String toId, String toName, byte joinType, long joinTime,
                               boolean forceQueryFromServer);
}
