package com.alibaba.mobileim.gingko.presenter.contact;

import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.List;

/**
 * 群聊管理接口，用于获取群聊列表相关信息<br>
 * 该接口主要用来和服务器进行群聊信息的同步<br>
 * 更新本地群聊并通过{@link IRoomChatListListener} 的onChange(List<IRoomChatInfo> roomChatInfos)回调<br>
 *
 */
public interface IRoomChatManager {

	/**
	 * 获取本地已保存的群聊列表
	 * @return
	 */
	public abstract List<IRoomChatInfo> getLocalRoomChatList();

	/**
	 * 和服务器进行群聊列表同步
	 * @param callback
	 */
	public abstract void syncRoomChatList(IWxCallback callback);

	/**
	 * 获取单个群聊消息，包含会话头像url等
	 * @param roomID
	 * @return
	 */
	public abstract IRoomChatInfo getSingleRoomChat(String roomID);

	/**
	 * 注册群聊列表的监听回调，当群聊列表有更新时回调
	 * @param globalRoomChatListener
	 */
	public abstract void registerRoomChatListListener(
			IRoomChatListListener globalRoomChatListener);

	/**
	 * 注销群聊列表的监听回调，当群聊列表有更新时回调
	 * @param globalRoomChatListener
	 */
	public abstract void unregisterRoomChatListListener(
			IRoomChatListListener globalRoomChatListener);

	/**
	 * 设置群聊的名称
	 * @param id
	 * @param name
	 */
	public abstract void setRoomName(String id, String name);

	/**
	 * 删除群聊
	 * @param roomId
	 */
	void deleteRoomChat(String roomId);

}
