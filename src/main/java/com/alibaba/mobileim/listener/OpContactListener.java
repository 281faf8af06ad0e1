package com.alibaba.mobileim.listener;

/**
 * 联系人操作监听
 *
 */
public interface OpContactListener {
	/**
	 * 增加联系人
	 */
	public void onContactAdded(String uid);

	/**
	 * 联系人更新
	 */
	public void onContactUpdated(String uid);

	/**
	 * 联系人被删除
	 */
	public void onContactRemoved(String uid);

	/**
	 * contactId 联系人 groupId 添加到分组后的groupId
	 */
	public void onContactAddedToGroup(String contactId, String groupId);

	/**
	 * contactId 联系人 groupId 移出的分组的groupId
	 */
	public void onContactRemovedFromGroup(String contactId, String groupId);

	/**
	 * contactId 联系人 groupId 所在分组的groupId
	 */
	public void onContactUpdatedInGroup(String contactId, String groupId);
}
