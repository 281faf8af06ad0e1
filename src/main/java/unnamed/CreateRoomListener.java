/*
 * Callback contract that receives a packed notification when a multi-person session is created.
 */
package unnamed;

import com.alibaba.mobileim.itfpack.MpcscPacker.MpcsNtfCreateroom;

/**
 * 多人会话创建通知
 */
public interface CreateRoomListener {

    void onCreateRoom(MpcsNtfCreateroom notify);
}
