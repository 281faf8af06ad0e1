package com.alibaba.mobileim.channel.event;

import com.alibaba.mobileim.channel.itf.mimsc.UserChggroup;
import com.alibaba.mobileim.itfpack.MimscPacker.FriendRecommendItem;

import java.util.List;

/**
 * Changes of the contact list made elsewhere, and friends recommended by the server.
 */
public interface IContactCallback {

    void onContactOperate(byte type, String contactId, String md5Phone, String clientId, boolean hasNext);

    void onRecommendFriend(List<FriendRecommendItem> items, boolean isAll);

    /** contact groups were changed on another device (groupType is the kind of change) */
    default void onGroupInfoChanged(int groupType, List<UserChggroup> groups, long timestamp) {
    }
}
