/*
 * Extends the one-to-one conversation with a shop target id that can be checked, redirected or
 * set.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

public interface IShopConversation extends IP2PConversation {
	/**
	 *检查targetId是否正常
	 */
	public void checkTargetId();

	/**
	 * 用户转接了客服
	 */
	public void onTargetIdRedirect(String nid);
	/**
	 *在自定义ShopConversation的时候才需要调用该方法设置targetId
	 */
	public void setTargetId(String targetId);
}
