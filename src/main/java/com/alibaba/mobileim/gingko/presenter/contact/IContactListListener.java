package com.alibaba.mobileim.gingko.presenter.contact;

/**
 * 数据集改变监听器
 * @see IContactManager#registerContactsListener(IContactListListener)
 * 
 *
 */
public interface IContactListListener {
	/**
	 * 添加新联系人
	 * 
	 * @param contacts
	 */
	public void onNewContact(IWxContact[] contacts);
	
	/**
	 * 删除联系人
	 * @param userIDs 删除的联系人userId
	 */
	public void onDeleteContact(String[] userIDs);
	
	/**
	 * 数据集合或某条数据发生变化
	 * @param type 改变的列表的类型
	 */
	public void onChange(int type);
}
