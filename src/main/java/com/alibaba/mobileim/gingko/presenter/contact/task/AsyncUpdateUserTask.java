/*
 * Reconciles the cached friends with a list of friend ids off the main thread. Each cached contact
 * of type 1 whose id is missing from the list loses its conversation and has its type set to 0,
 * and every type-1 contact is then written back in one bulk replace. A true result triggers the
 * manager's change notification on the main thread.
 */
package com.alibaba.mobileim.gingko.presenter.contact.task;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.WxContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.cache.WxContactsCache;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AsyncUpdateUserTask extends AsyncTask<Object, Void, Boolean>{
	private IWangXinAccount mAccount;
	private List<String> ids;
	private WxContactsCache usersMap;
	private WxContactManager mManager;
	
	public AsyncUpdateUserTask(IWangXinAccount account, List<String> idList, WxContactsCache users, WxContactManager manager){
		mAccount = account;
		ids = idList;
		usersMap = users;
		mManager = manager;
	}
	
	@Override
	protected Boolean doInBackground(Object... params) {
		boolean bSyncOk = true;
		if(ids != null){
			// Taken before any changes and compared with the size after the bulk write.
			int oldCount = usersMap.size();
			IConversationManager conversationManager = mAccount.getConversationManager();
			Context context = WangXinApi.getApplication().getApplicationContext();
			List<ContentValues> list = new ArrayList<ContentValues>();

			Map<String, Contact> map = usersMap.getFriendsMaps();
			for (Map.Entry<String, Contact> entry : map.entrySet()) {
				if (entry == null) {
					continue;
				}
				Contact tempContact = entry.getValue();
				String tempId = entry.getKey();
				// Only type-1 contacts with a non-null id are reconciled; all others are neither
				// changed nor written.
				if (tempContact == null || tempContact.getType() != 1
						|| tempId == null) {
					continue;
				}
				// friends missing from ids lose their conversation and friend type
				if (!ids.contains(tempId)){
					conversationManager.removeConversation(tempId);
					usersMap.changeUserType(tempContact, 0);
				}
				// Read after changeUserType, so the stored row includes any change made above.
				list.add(tempContact.getContentValues());
			}
			// Sized to the list so toArray fills this array; with no type-1 friends the replace
			// gets an empty array.
			ContentValues[] bulkValues = new ContentValues[list.size()];	
			DataBaseUtils.replaceValue(context, ContactsConstract.WXContacts.CONTENT_URI,
					mAccount.getWXContext().getID(), list.toArray(bulkValues));
			
			// An unchanged size gives false and suppresses the notification; a null ids list
			// leaves the result true.
			if(oldCount == usersMap.size()){
				bSyncOk = false;
			}
		}
		
		return  bSyncOk;
	}
	@Override
	protected void onPostExecute(Boolean bChanged) {
		// The null check stops the unboxing from throwing.
		if(bChanged!= null && bChanged){
			mManager.onChange(4096);
		}
		super.onPostExecute(bChanged);
	}
}
