package com.alibaba.mobileim.gingko.presenter.contact;

/**
 * 群联系人信息类型接口<br>
 * @see RoomChatManager
 *
 */
public interface IRoomChatInfo {

	/**
	 * 获取群聊ID
	 * @return
	 */
	public String getRoomChatID();
	/**
	 * 获取群聊名称
	 * @return
	 */
	public String getRoomChatName();
	/**
	 * 获取群聊成员，包括组织成员或自由组群成员
	 * @return
	 */
	public String[] getRoomChatMemberIds();
	
	/**
	 * 设置群ID
	 * @param id
	 */
	public void setRoomChatID(String id);
	/**
	 * 设置群名称
	 * @param name
	 */
	public void setRoomName(String name);
	/**
	 * 设置群成员Id
	 * @param ids
	 */
	public void setRoomMemberIds(String[] ids);
}
