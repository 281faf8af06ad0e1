/*
 * Keeps the recent contacts in step between the IM service and a local ContactListSimpleDataModel,
 * and caches for each contact whether messages may be sent. Removals call IConnection first, then
 * update the local model and call accountManager.refreshRecentList; additions touch only the local
 * model. Both a refresh and an add keep the list at 50 entries, and each remote call logs a
 * RemoteException instead of throwing.
 */
package com.alibaba.mobileim.model;

import android.os.RemoteException;

import com.aliyun.mobile.imservice.Contact;
import com.aliyun.mobile.imservice.IConnection;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RecentContactMgr {
	private Map canSendMessageContacts = new HashMap();

	private boolean mShouldRefreshData = true;

	private IConnection connection;

	private AccountManager accountManager;
	public ContactListSimpleDataModel mContactListSimpleDataModel = new ContactListSimpleDataModel(ContactListSimpleDataModel.CLSDModelType.Front);

	public RecentContactMgr(IConnection mConnection, AccountManager accountManager) {
		this.connection = mConnection;
		this.accountManager = accountManager;
	}

	public void ClearAll() {
		if (connection == null)
			return;
		try {
			mShouldRefreshData = false;
			// The remote call runs first; if it throws, the local list is not cleared and no
			// refresh happens.
			connection.removeRecent("");
			mContactListSimpleDataModel.getDatas().clear();
			accountManager.refreshRecentList();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void Refersh(boolean keepData) {
		if (connection == null)
			return;
		// With keepData true, the new contacts are passed to loadDataToListView without clearing
		// the existing data first.
		if (!keepData) {
			mContactListSimpleDataModel.getDatas().clear();
		}
		try {
			int i = 0;
			List<Contact> list = connection.getRecentContactList();
			if (list != null) {
				LinkedList contactModels = new LinkedList();
				// only the first 50 recent contacts are loaded
				for (Contact contact:list) {
					// i keeps counting past 50, so the loop walks the whole list but converts only
					// the first 50 ids.
					if (i++ < 50) {
						contactModels.add(accountManager.ParseContactModel(contact.contactId));
					}
				}
				mContactListSimpleDataModel.loadDataToListView(contactModels);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void RefershData() {

	}

	public void addCanSendContact(String contactId, Boolean canSend) {
		// The map is locked on itself, so this method and isContactCanSentMsg may run on different
		// threads.
		synchronized (this.canSendMessageContacts) {
			this.canSendMessageContacts.put(contactId, canSend);
			return;
		}
	}

	public boolean addRecentContact(ContactModel contactModel) {
		if ((contactModel == null) || (connection == null))
			return false;

		boolean bRet = mContactListSimpleDataModel.addContact(contactModel);
		// When an add pushes the list past 50, the last entry is dropped, so a list that held 50
		// stays at 50.
		if (this.mContactListSimpleDataModel.mDatas.size() > 50) {
			this.mContactListSimpleDataModel.mDatas
					.remove(this.mContactListSimpleDataModel.mDatas.size() - 1);
		}
		mShouldRefreshData = true;
		accountManager.refreshRecentList();
		return bRet;
	}

	public boolean isContactCanSentMsg(String contactId) {
		synchronized (this.canSendMessageContacts) {
			Boolean canSend = (Boolean) this.canSendMessageContacts
					.get(contactId);
			// Contacts never recorded count as unable to send.
			if (canSend != null)
				return canSend.booleanValue();
			else
				return false;
		}
	}

	public void removeRecentContact(String contactId) {
		if ((contactId == null) || (connection == null))
			return;
		// The service removal runs before the local one, so a RemoteException leaves the local
		// list unchanged.
		try {
			mShouldRefreshData = true;
			connection.removeRecent(contactId);
			mContactListSimpleDataModel.removeContact(contactId);
			accountManager.refreshRecentList();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}
}
