/*
 * Delivers one group system message as a Runnable. It reuses the conversation stored under the id
 * "sysTribe" or builds a new one, pushes the message in a one-element list, and updates the
 * conversation list only when the push returns true.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import com.alibaba.mobileim.gingko.model.conversation.ConversationModel;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.gingko.model.message.SystemMessage;

import java.util.ArrayList;
import java.util.List;

class TribeSysMessageTask implements Runnable {
	final SystemMessage inviteMsg;
	final boolean dingdong;
	final ConversationManager manager;
	
	TribeSysMessageTask(ConversationManager manager, SystemMessage inviteMsg, boolean dingdong) {
		this.manager = manager;
		this.inviteMsg = inviteMsg;
		this.dingdong = dingdong;
	}

	@Override
	public void run() {
		List<SystemMessage> msgList = new ArrayList<SystemMessage>();
		msgList.add(inviteMsg);
		
		TribeSysConversation conversation = null;
		IConversation cvs = manager.getConversation("sysTribe");
		// A null result or a different type also leads to a newly built conversation, whose only
		// user id is its own conversation id.
		if (cvs instanceof TribeSysConversation) {
			conversation = (TribeSysConversation) cvs;
		} else {
			ConversationModel model = new ConversationModel("sysTribe");
			model.setConversationType(ConversationType.WxConversationType.SysTribe);
			model.setConversationName("群系统消息");
			model.setUserIds(new String[] { model.getConversationId() });
			conversation = new TribeSysConversation(manager.mWxAccount, manager.mConversationListModel, model, manager.mContext);
		}
		boolean isNew = conversation.onPushSysMessage(msgList, dingdong);
		if(isNew) {
			manager.mConversationListModel.updateConversation(conversation);
		}
	}
}
