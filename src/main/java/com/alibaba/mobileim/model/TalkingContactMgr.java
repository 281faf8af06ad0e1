/*
 * Keeps the ordered list of recent chat contacts and tracks which contact is being chatted with
 * now. Entries are ContactMap objects whose "USER" key holds a ContactModel, and each lookup
 * compares ContactModel.contact with the tracked id. Adding or removing a contact asks the
 * AccountManager to refresh the recent list. Next and previous navigation wrap around the list.
 */
package com.alibaba.mobileim.model;

import android.os.RemoteException;

import com.alibaba.mobileim.util.ContactMap;
import com.aliyun.mobile.imservice.IChatSession;
import com.aliyun.mobile.imservice.IConnection;

import java.util.List;

public class TalkingContactMgr {

	public ContactListSimpleDataModel mContactListSimpleDataModel;
	private String talkingContactId; // 当前正在聊天的联系人
	private IConnection connection;
	private AccountManager accountManager;

	public TalkingContactMgr(IConnection connection,
			AccountManager accountManager) {
		talkingContactId = null;
		this.mContactListSimpleDataModel = new ContactListSimpleDataModel(
				ContactListSimpleDataModel.CLSDModelType.Front);
		this.connection = connection;
		this.accountManager = accountManager;
	}

	public void addTalkingContact(ContactModel model) {
		if (model == null)
			return;
		this.mContactListSimpleDataModel.addContact(model);

		// Keep at most 20 entries, never dropping the contact currently talked to
		if (this.mContactListSimpleDataModel.mDatas.size() > 20) {
			ContactModel model2 = (ContactModel) ((ContactMap) this.mContactListSimpleDataModel.mDatas
					.get(this.mContactListSimpleDataModel.mDatas.size() - 1))
					.get("USER");
			// If 21 entries exist and the last one is the current chat contact, index 19 is
			// removed instead of index 20.
			if (model2.contact.equals(this.talkingContactId))
				this.mContactListSimpleDataModel.mDatas
						.remove(this.mContactListSimpleDataModel.mDatas.size() - 2);
			else
				this.mContactListSimpleDataModel.mDatas
						.remove(this.mContactListSimpleDataModel.mDatas.size() - 1);
		}
		this.accountManager.refreshRecentList();
	}

	/**
	 * Resets the unread count of every listed contact that has unread messages, then empties the
	 * list.
	 */
	public void clear() {
		for (ContactMap map : (Iterable<ContactMap>) mContactListSimpleDataModel.mDatas) {
			ContactModel model = (ContactModel) map.get("USER");
			if (model.unreadCnt > 0)
				AppManager.aliwwInstance.resetUnreadForContact(model.contact);

		}
		mContactListSimpleDataModel.mDatas.clear();
	}

	/**
	 * Clears the tracked id only when the given id equals it, so a stale call for another contact
	 * leaves the current one in place.
	 */
	public void clearTalkingContactId(String talkingContactId) {
		if ((this.talkingContactId != null) && (talkingContactId != null)
				&& (talkingContactId.equals(this.talkingContactId))) {
			this.talkingContactId = null;
		}
	}

	/**
	 * Walks from the end of the list toward the front and returns the first contact with unread
	 * messages, or null if none has any.
	 */
	public ContactModel getLastUnreadTalkingContact() {
		int i = getTalkingCount();
		if (i > 0) {
			ContactModel model;
			do {
				i--;
				if (i < 0)
					return null;
				model = (ContactModel) ((ContactMap) this.mContactListSimpleDataModel
						.getDatas().get(i)).get("USER");
			} while (model.unreadCnt <= 0);
			return model;
		}
		return null;
	}

	/**
	 * Returns the entry after the current contact, wrapping from the last to index 0. It returns
	 * null when no contact is tracked or the tracked id is not in the list.
	 */
	public ContactModel getNextTalkingContact() {
		int i = getTalkingIndex(this.talkingContactId);
		if (i == -1) {
			return null;
		} else {
			int j = getTalkingCount();
			if (j > 0) {
				if (i == j - 1)
					return (ContactModel) ((ContactMap) this.mContactListSimpleDataModel
							.getDatas().get(0)).get("USER");
				else
					return (ContactModel) ((ContactMap) this.mContactListSimpleDataModel
							.getDatas().get(i + 1)).get("USER");
			}
			return null;
		}
	}

	/**
	 * Mirror of getNextTalkingContact: index 0 wraps around to the last entry.
	 */
	public ContactModel getPrevTalkingContact() {
		int i = getTalkingIndex(this.talkingContactId);
		if (i == -1) {
			return null;
		} else {
			int j = getTalkingCount();
			if (j > 0) {
				if (i == 0)
					return (ContactModel) ((ContactMap) this.mContactListSimpleDataModel
							.getDatas().get(j - 1)).get("USER");
				else
					return (ContactModel) ((ContactMap) this.mContactListSimpleDataModel
							.getDatas().get(i - 1)).get("USER");
			}
			return null;
		}
	}

	public String getTalkingContactId() {
		return this.talkingContactId;
	}

	public int getTalkingCount() {
		return this.mContactListSimpleDataModel.getDatas().size();
	}

	/**
	 * Linear search comparing each entry's contact id; returns -1 for null or an id not in the
	 * list.
	 */
	public int getTalkingIndex(String talkingContactId) {
		if (talkingContactId == null)
			return -1;
		int i = 0;

		for (ContactMap map : (List<ContactMap>) mContactListSimpleDataModel.getDatas()) {
			ContactModel model = (ContactModel)map.get("USER");
			if (model.contact.equals(talkingContactId))
				return i;
			i++;
		}
		
		return -1;
	}

	public int getUnreadTalkingContacts() {
		int i = 0;
		
		for (ContactMap map : (List<ContactMap>) mContactListSimpleDataModel.getDatas()) {
			ContactModel model = (ContactModel)map.get("USER");
			if (model.unreadCnt > 0)
				i++;
		}
		return i;
	}

	/**
	 * Removes the contact, then leaves its chat session if one exists. If getChatSession or leave
	 * throws RemoteException, the recent list is not refreshed.
	 */
	public void removeTalkingContact(String talkingContactId) {
		if (talkingContactId != null) {
			this.mContactListSimpleDataModel.removeContact(talkingContactId);
			try {
				IChatSession session = this.connection
						.getChatSession(talkingContactId);
				if (session != null)
					session.leave();
				this.accountManager.refreshRecentList();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} 
	}

	/**
	 * Making a contact the current one also clears its unread count through the AccountManager.
	 */
	public void setTalkingContactId(String talkingContactId) {
		this.talkingContactId = talkingContactId;
		this.accountManager.resetUnreadForContact(talkingContactId);
	}

}
