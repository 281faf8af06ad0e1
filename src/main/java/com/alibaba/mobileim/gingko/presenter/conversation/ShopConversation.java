package com.alibaba.mobileim.gingko.presenter.conversation;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobileim.gingko.model.conversation.ConversationModel;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;

/**
 * Conversation with a shop: the conversation id is the shop's main account, and messages go to
 * whichever of its accounts last answered (one of the contact ids).
 */
public class ShopConversation extends P2PConversation implements IShopConversation {

	public ShopConversation(WangXinAccount account, IConversationListListener listener, ConversationModel conversationModel, Context context) {
		super(account, listener, conversationModel, context);
	}

	/**
	 * Sends to the latest author when that is one of the shop's accounts, else to the main account.
	 */
	@Override
	public void checkTargetId() {
		String latest = mConversationModel.getLatestAuthorId();
		if (!TextUtils.isEmpty(latest) && contains(getContactLids(), latest)) {
			setTargetId(latest);
		} else {
			setTargetId(getConversationId());
		}
	}

	/**
	 * The server moved the conversation to another account of the shop.
	 */
	@Override
	public void onTargetIdRedirect(String nid) {
		if (TextUtils.isEmpty(nid)) {
			return;
		}
		setTargetId(nid);
		String[] lids = getContactLids();
		if (!contains(lids, nid)) {
			int size = lids == null ? 0 : lids.length;
			String[] newLids = new String[size + 1];
			if (size > 0) {
				System.arraycopy(lids, 0, newLids, 0, size);
			}
			newLids[size] = nid;
			mConversationModel.setUserIds(newLids);
			updateToDB();
		}
	}

	@Override
	public void setTargetId(String targetId) {
		super.setTargetId(targetId);
	}

	private static boolean contains(String[] ids, String id) {
		if (ids != null) {
			for (String s : ids) {
				if (TextUtils.equals(s, id)) {
					return true;
				}
			}
		}
		return false;
	}
}
