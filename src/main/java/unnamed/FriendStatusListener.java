/*
 * Callback contract that receives a packed notification that a friend's status changed.
 */
package unnamed;

import com.alibaba.mobileim.itfpack.MimscPacker.ImNtfStatus;

/**
 * 好友状态变化
 */
public interface FriendStatusListener {

    void onFriendStatus(ImNtfStatus status);
}
