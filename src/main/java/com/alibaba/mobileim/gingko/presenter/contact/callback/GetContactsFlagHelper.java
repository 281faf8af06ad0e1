/*
 * Finds out which cached friends carry a flag on the server and writes that flag into the contact
 * rows. tryGetAllContactsFlag asks at most once a day for all friends whose flag is still 0, and
 * getContactFlag asks for a single id. Both go through internalGetFlag to the socket channel with
 * a fresh ReqGetContactsFlagStateNotifyImpl. On a reply, each returned id whose cached contact has
 * flag 0 is set to 1, and the rows are saved in one batch. The helper then stores the request time
 * (bulk requests only) and posts a change notice to the contact manager on the main thread.
 */
package com.alibaba.mobileim.gingko.presenter.contact.callback;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspGetContactsFlag;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.WxContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.cache.WxContactsCache;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GetContactsFlagHelper {
	private static final String TAG="GetContactsFlagHelper";

	private WxContactsCache mContactCache;
	private IWangXinAccount mAccount;
	private WxContactManager mContactManager;
	/**
	 * Whether the next completed request should store the request time: true for the bulk request,
	 * false for a single id.
	 */
	boolean mUpdateGetTime;

	public GetContactsFlagHelper(WxContactsCache contactCache,IWangXinAccount account,WxContactManager contactManager) {
		mAccount=account;
		mContactCache=contactCache;
		mContactManager=contactManager;
	}

	public void tryGetAllContactsFlag(){
		// The stored time defaults to 0, so the first call always issues the request.
		long getTime=mAccount.getInternalConfig().getLongPrefs(WangXinApi.getApplication().getApplicationContext(),
				"get_contact_flag", 0L);
		long diff = System.currentTimeMillis()-getTime;
		// Requests again when more than 86,400,000 ms (one day) have passed, or when the stored
		// time is not earlier than now, for example after the clock was set back.
		if(diff<=0 || diff > 1000*60*60*24){
			getAllContactsFlag();
		}
	}
	public void getAllContactsFlag(){

		ArrayList<String> userList=getRequestUserList();
		// A null list (no cache) or a list with no unflagged friends sends nothing and leaves the
		// stored time untouched.
		if(userList!=null&&userList.size()>0){
			mUpdateGetTime=true;
			internalGetFlag(userList);
		}
	}
	
	public void getContactFlag(String userId){
		if(!TextUtils.isEmpty(userId)){
			mUpdateGetTime=false;
			ArrayList<String> userList=new ArrayList<String>();
			userList.add(userId);
			internalGetFlag(userList);
		}
	}
	
	/**
	 * Each request gets its own callback, which copies mUpdateGetTime when it is constructed.
	 */
	private void internalGetFlag(final ArrayList<String> userList){
		//根据用户信息查询是否是网信用户
		if(userList!=null&&userList.size()>0){
			ReqGetContactsFlagStateNotifyImpl reqGetContactsFlagImpl = new ReqGetContactsFlagStateNotifyImpl();
			SocketChannel.getInstance().getIsWXContact(mAccount.getWXContext(),reqGetContactsFlagImpl,userList, 10);
		}
	}
	
	
	private class ReqGetContactsFlagStateNotifyImpl implements IWxCallback{
		/**
		 * Captured when the callback is built, so a later getContactFlag that flips the shared
		 * field cannot change what this reply does.
		 */
		private final boolean mUpdateTime = mUpdateGetTime;
		@Override
		public void onSuccess(Object... results) {
			// Restores the helper's field to this request's value before the shared onSuccess
			// reads it.
			mUpdateGetTime = mUpdateTime;
			
			if(results!=null&&results.length==1){
				ImRspGetContactsFlag rspGetContactsFlag = (ImRspGetContactsFlag)results[0];
				if(rspGetContactsFlag==null){
					WxLog.w(TAG, "rspGetContactsFlag rsp is null");
					return;
				}
				
				ArrayList<String> userList=rspGetContactsFlag.getContactList();
				if(userList==null){
					WxLog.w(TAG, "userList is null");
					return;
				}
				
				// An empty reply still counts as done: the time may be stored, but no change
				// notice is posted.
				if(userList.size()<=0){
					GetContactsFlagHelper.this.onSuccess(false);
					return;
				}
				// With no cache, nothing is written and neither the time nor a notice is recorded.
				if (mContactCache != null) {
					int count = userList.size();
					if(count > 0){
						List<ContentValues> cs = new ArrayList<ContentValues>();
						for (int i = 0; i < count ; i++) {
							String userId = userList.get(i);
							if(TextUtils.isEmpty(userId))
								continue;

							Contact item = mContactCache.getItem(userId);
							// Only contacts still flagged 0 are updated, so repeated ids or
							// already flagged contacts add no rows. The batch write still runs
							// when the array is empty.
							if(item!=null&&item.getWangxingFlag()==0){
								item.setWangxingFlag(1);
								ContentValues cv = item.getContentValues();
								cs.add(cv);
							}
						}
						
						DataBaseUtils.replaceValue(WangXinApi.getApplication().getApplicationContext(), ContactsConstract.WXContacts.CONTENT_URI, mAccount.getWXContext().getID(), cs.toArray(new ContentValues[0]));
					}
					

					// Posts the change notice even when no row changed.
					GetContactsFlagHelper.this.onSuccess(true);
				}
			}else{
				WxLog.w(TAG, "ImReqGetContactsFlag state=false");
			}
		}
	

		/**
		 * Errors are ignored. Because the time is not stored, the next daily check asks again.
		 */
		@Override
		public void onError(int errCode, String info) {
		}

		@Override
		public void onProgress(int progress) {
			
		}
	
	}
	
	/**
	 * Returns null without a cache; otherwise returns the keys of the friends map whose contact
	 * flag is 0, which may be an empty list.
	 */
	private ArrayList<String> getRequestUserList(){
		ArrayList<String> userList =null;
		if(mContactCache==null){
			return userList;
		}else{
			userList = new ArrayList<String>();
			Iterator iter = mContactCache.getFriendsMaps().entrySet().iterator(); 
			while (iter.hasNext()) { 
			    Map.Entry entry = (Map.Entry) iter.next(); 
			    if(entry!=null){
			    	String key = (String) entry.getKey(); 
				    Contact value = (Contact) entry.getValue();
				    if(value.getWangxingFlag()==0){
				    	userList.add(key);
				    }
			    }
			} 
		}
		return userList;
	}
	

	/**
	 * Runs after a reply is handled. The time is stored only for bulk requests, and the notice is
	 * posted on the main looper.
	 */
	private void onSuccess(boolean updateDb){
		if(mUpdateGetTime&&mAccount!=null){
			mAccount.getInternalConfig(). setLongPrefs(WangXinApi.getApplication().getApplicationContext(), 
					"get_contact_flag", System.currentTimeMillis());
		}
		
		if(updateDb&&mContactManager!=null){
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mContactManager.onChange(4096);
				}
			});
		}
		
	}
}
