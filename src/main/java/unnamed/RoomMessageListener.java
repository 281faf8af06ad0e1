/*
 * Callback receiving one multi-person conversation message notification packet.
 */
package unnamed;

import com.alibaba.mobileim.itfpack.MpcscPacker.MpcsNtfMessage;

/**
 * 多人会话消息
 */
public interface RoomMessageListener {

    void onRoomMessage(MpcsNtfMessage message);
}
