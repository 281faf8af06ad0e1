/*
 * Callback receiving a multi-person conversation's member-status notification packet.
 */
package unnamed;

import com.alibaba.mobileim.itfpack.MpcscPacker.MpcsNtfUsersts;

/**
 * 多人会话成员变化
 */
public interface RoomMembersChangeListener {

    void onRoomMembersChange(MpcsNtfUsersts notify);
}
