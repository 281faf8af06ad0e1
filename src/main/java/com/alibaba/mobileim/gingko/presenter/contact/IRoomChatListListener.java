/*
 * Receives the manager's current room chat list each time that list changes.
 */
package com.alibaba.mobileim.gingko.presenter.contact;

import java.util.List;

/**
 * @see RoomChatManager
 *
 */
public interface IRoomChatListListener {

	public void onChange(List<IRoomChatInfo> roomChatInfos);
}
